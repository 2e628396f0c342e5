// Stand-in for the NLE engine's NLESegmentInfoSticker (com.bytedance.ies.nle.editor_jni.NLESegmentInfoSticker):
// an effect-file sticker.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentInfoSticker extends NLESegmentSticker {
    NLEResourceNode effectSDKFile;

    public NLEResourceNode getEffectSDKFile() { return effectSDKFile; }
    public void setEffectSDKFile(NLEResourceNode v) { effectSDKFile = v; }

    @Override public NLEResourceNode getResource() { return effectSDKFile; }

    public static NLESegmentInfoSticker dynamicCast(NLENode node) { return node instanceof NLESegmentInfoSticker ? (NLESegmentInfoSticker) node : null; }
}
