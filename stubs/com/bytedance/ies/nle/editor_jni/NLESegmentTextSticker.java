// Stand-in for the NLE engine's NLESegmentTextSticker (com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker):
// a text sticker: content and text style; its effect JSON is built from them.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentTextSticker extends NLESegmentSticker {
    String content = "";
    NLEStyText style;

    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public NLEStyText getStyle() { return style; }
    public void setStyle(NLEStyText v) { style = v; }

    /** The text and its style as the JSON the effect renderer reads (text, fontPath, textColor). */
    public String toEffectJson() {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("text", content);
        NLEResourceNode font = style != null ? style.getFont() : null;
        o.addProperty("fontPath", font != null ? font.getResourceFile() : "");
        if (style != null) o.addProperty("textColor", style.getTextColor());
        return o.toString();
    }

    public static NLESegmentTextSticker dynamicCast(NLENode node) { return node instanceof NLESegmentTextSticker ? (NLESegmentTextSticker) node : null; }
}
