// Stand-in for the NLE engine's NLESegmentTextTemplate (com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate):
// a text template: template effect file, its text clips and fonts.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.List;

public class NLESegmentTextTemplate extends NLESegmentSticker {
    NLEResourceNode effectSDKFile;
    final ArrayList<NLETextTemplateClip> textClips = new ArrayList<>();
    final ArrayList<NLEResourceNode> fonts = new ArrayList<>();

    public NLEResourceNode getEffectSDKFile() { return effectSDKFile; }
    public void setEffectSDKFile(NLEResourceNode v) { effectSDKFile = v; }
    public List<NLETextTemplateClip> getTextClips() { return textClips; }
    public List<NLEResourceNode> getFonts() { return fonts; }

    final ArrayList<NLEResourceNode> fallbackFontList = new ArrayList<>();

    public void addFallbackFontList(NLEResourceNode f) { fallbackFontList.add(f); }
    @Override public NLEResourceNode getResource() { return effectSDKFile; }

    public static NLESegmentTextTemplate dynamicCast(NLENode node) { return node instanceof NLESegmentTextTemplate ? (NLESegmentTextTemplate) node : null; }
}
