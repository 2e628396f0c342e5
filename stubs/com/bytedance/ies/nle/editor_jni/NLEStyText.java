// Stand-in for the NLE engine's NLEStyText (com.bytedance.ies.nle.editor_jni.NLEStyText):
// text style: colours, size, font, fallback fonts.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.List;

public class NLEStyText extends NLENode {
    long textColor = 0xffffffffL;
    long outlineColor;
    long backgroundColor;
    float outlineWidth;
    float fontSize = 12f;
    NLEResourceNode font;
    NLEResourceNode fallbackFont;
    final ArrayList<NLEResourceNode> fallbackFontList = new ArrayList<>();

    public long getTextColor() { return textColor; }
    public void setTextColor(long v) { textColor = v; }
    public long getOutlineColor() { return outlineColor; }
    public void setOutlineColor(long v) { outlineColor = v; }
    public long getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(long v) { backgroundColor = v; }
    public float getOutlineWidth() { return outlineWidth; }
    public void setOutlineWidth(float v) { outlineWidth = v; }
    public float getFontSize() { return fontSize; }
    public void setFontSize(float v) { fontSize = v; }
    public NLEResourceNode getFont() { return font; }
    public void setFont(NLEResourceNode v) { font = v; }
    public NLEResourceNode getFallbackFont() { return fallbackFont; }
    public void setFallbackFont(NLEResourceNode v) { fallbackFont = v; }
    public List<NLEResourceNode> getFallbackFontList() { return fallbackFontList; }

    public void addFallbackFontList(NLEResourceNode f) { fallbackFontList.add(f); }
    /** ARGB colour as RGBA components in 0..1, as a JSON array text. */
    public static String ARGB2RGBA(long argb) {
        float a = ((argb >> 24) & 0xff) / 255f, r = ((argb >> 16) & 0xff) / 255f, g = ((argb >> 8) & 0xff) / 255f, b = (argb & 0xff) / 255f;
        return "[" + r + "," + g + "," + b + "," + a + "]";
    }

    public static NLEStyText dynamicCast(NLENode node) { return node instanceof NLEStyText ? (NLEStyText) node : null; }
}
