// Stand-in for the NLE engine's NLEStyText (com.bytedance.ies.nle.editor_jni.NLEStyText):
// text style: colour, font, fallback fonts.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.List;

public class NLEStyText extends NLENode {
    long textColor = 0xffffffffL;
    NLEResourceNode font;
    NLEResourceNode fallbackFont;

    public long getTextColor() { return textColor; }
    public void setTextColor(long v) { textColor = v; }
    public NLEResourceNode getFont() { return font; }
    public void setFont(NLEResourceNode v) { font = v; }
    public NLEResourceNode getFallbackFont() { return fallbackFont; }
    public void setFallbackFont(NLEResourceNode v) { fallbackFont = v; }

    final ArrayList<NLEResourceNode> fallbackFontList = new ArrayList<>();

    public void addFallbackFontList(NLEResourceNode f) { fallbackFontList.add(f); }
    /** ARGB colour as RGBA components in 0..1, as a JSON array text. */
    public static String ARGB2RGBA(long argb) {
        float a = ((argb >> 24) & 0xff) / 255f, r = ((argb >> 16) & 0xff) / 255f, g = ((argb >> 8) & 0xff) / 255f, b = (argb & 0xff) / 255f;
        return "[" + r + "," + g + "," + b + "," + a + "]";
    }

    public static NLEStyText dynamicCast(NLENode node) { return node instanceof NLEStyText ? (NLEStyText) node : null; }
}
