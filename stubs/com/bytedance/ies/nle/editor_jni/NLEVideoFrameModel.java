// Stand-in for the NLE engine's NLEVideoFrameModel (com.bytedance.ies.nle.editor_jni.NLEVideoFrameModel):
// the cover: a frame time or a canvas, ratio and snapshot, and the tracks of a cover image.
package com.bytedance.ies.nle.editor_jni;

public class NLEVideoFrameModel extends NLENode {
    NLEStyCanvas coverMaterial;
    NLEResourceNode snapshot;
    long videoFrameTime;
    float canvasRatio;
    boolean enable = true;
    final java.util.List<NLETrack> tracks = new java.util.ArrayList<>();

    public NLEStyCanvas getCoverMaterial() { return coverMaterial; }
    public void setCoverMaterial(NLEStyCanvas v) { coverMaterial = v; }
    public NLEResourceNode getSnapshot() { return snapshot; }
    public void setSnapshot(NLEResourceNode v) { snapshot = v; }
    public long getVideoFrameTime() { return videoFrameTime; }
    public void setVideoFrameTime(long v) { videoFrameTime = v; }
    public float getCanvasRatio() { return canvasRatio; }
    public void setCanvasRatio(float v) { canvasRatio = v; }
    public boolean getEnable() { return enable; }
    public void setEnable(boolean v) { enable = v; }
    public java.util.List<NLETrack> getTracks() { return tracks; }
    public void addTrack(NLETrack track) { tracks.add(track); }
    public static NLEVideoFrameModel dynamicCast(NLENode node) { return node instanceof NLEVideoFrameModel ? (NLEVideoFrameModel) node : null; }
}
