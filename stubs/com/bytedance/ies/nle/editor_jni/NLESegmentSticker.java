// Stand-in for the NLE engine's NLESegmentSticker (com.bytedance.ies.nle.editor_jni.NLESegmentSticker):
// base of the sticker segments: alpha and sticker animation.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentSticker extends NLESegment {
    float alpha = 1f;
    NLEStyStickerAnim animation;

    public float getAlpha() { return alpha; }
    public void setAlpha(float v) { alpha = v; }
    public NLEStyStickerAnim getAnimation() { return animation; }
    public void setAnimation(NLEStyStickerAnim v) { animation = v; }

    @Override NLETrackType trackKind() { return NLETrackType.STICKER; }
    @Override public NLEClassType getClassType() { return NLEClassType.STICKER; }

    public static NLESegmentSticker dynamicCast(NLENode node) { return node instanceof NLESegmentSticker ? (NLESegmentSticker) node : null; }
}
