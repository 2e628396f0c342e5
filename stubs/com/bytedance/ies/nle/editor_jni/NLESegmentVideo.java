// Stand-in for the NLE engine's NLESegmentVideo (com.bytedance.ies.nle.editor_jni.NLESegmentVideo):
// a video or image clip: the audio part plus alpha, crop, canvas, blend and reverse file, kept as given.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentVideo extends NLESegmentAudio {
    float alpha = 1f;
    NLEStyCrop crop;
    NLEStyCanvas canvasStyle;
    NLEResourceNode blendFile;

    public float getAlpha() { return alpha; }
    public void setAlpha(float v) { alpha = v; }
    public NLEStyCrop getCrop() { return crop; }
    public void setCrop(NLEStyCrop v) { crop = v; }
    public NLEStyCanvas getCanvasStyle() { return canvasStyle; }
    public void setCanvasStyle(NLEStyCanvas v) { canvasStyle = v; }
    public NLEResourceNode getBlendFile() { return blendFile; }
    public void setBlendFile(NLEResourceNode v) { blendFile = v; }

    @Override NLETrackType trackKind() { return NLETrackType.VIDEO; }
    @Override public NLEClassType getClassType() { return NLEClassType.VIDEO; }

    public static NLESegmentVideo dynamicCast(NLENode node) { return node instanceof NLESegmentVideo ? (NLESegmentVideo) node : null; }
}
