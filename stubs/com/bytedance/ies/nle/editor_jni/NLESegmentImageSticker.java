// Stand-in for the NLE engine's NLESegmentImageSticker (com.bytedance.ies.nle.editor_jni.NLESegmentImageSticker):
// an image sticker.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentImageSticker extends NLESegmentSticker {
    NLEResourceNode imageFile;

    public NLEResourceNode getImageFile() { return imageFile; }
    public void setImageFile(NLEResourceNode v) { imageFile = v; }

    @Override public NLEResourceNode getResource() { return imageFile; }

    public static NLESegmentImageSticker dynamicCast(NLENode node) { return node instanceof NLESegmentImageSticker ? (NLESegmentImageSticker) node : null; }
}
