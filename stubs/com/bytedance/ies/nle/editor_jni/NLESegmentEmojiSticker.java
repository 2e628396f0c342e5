// Stand-in for the NLE engine's NLESegmentEmojiSticker (com.bytedance.ies.nle.editor_jni.NLESegmentEmojiSticker):
// an emoji sticker: its UTF-8 code.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentEmojiSticker extends NLESegmentSticker {

    String utf8Code = "";

    public String getutf8Code() { return utf8Code; }

    public static NLESegmentEmojiSticker dynamicCast(NLENode node) { return node instanceof NLESegmentEmojiSticker ? (NLESegmentEmojiSticker) node : null; }
}
