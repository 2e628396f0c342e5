// Stand-in for the NLE engine's NLESegmentEffectSticker (com.bytedance.ies.nle.editor_jni.NLESegmentEffectSticker):
// an effect sticker: sticker file and tag.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentEffectSticker extends NLESegment {
    NLEResourceNode stickerResource;
    String stickerTag = "";

    public NLEResourceNode getStickerResource() { return stickerResource; }
    public void setStickerResource(NLEResourceNode v) { stickerResource = v; }
    public String getStickerTag() { return stickerTag; }
    public void setStickerTag(String v) { stickerTag = v; }

    @Override public NLEResourceNode getResource() { return stickerResource; }
    @Override NLETrackType trackKind() { return NLETrackType.EFFECT_STICKER; }

    public static NLESegmentEffectSticker dynamicCast(NLENode node) { return node instanceof NLESegmentEffectSticker ? (NLESegmentEffectSticker) node : null; }
}
