// Stand-in for the NLE engine's NLETextTemplateClip (com.bytedance.ies.nle.editor_jni.NLETextTemplateClip):
// one text of a text template: content and index.
package com.bytedance.ies.nle.editor_jni;

public class NLETextTemplateClip extends NLENode {
    String content = "";
    int index;

    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public int getIndex() { return index; }
    public void setIndex(int v) { index = v; }
    public static NLETextTemplateClip dynamicCast(NLENode node) { return node instanceof NLETextTemplateClip ? (NLETextTemplateClip) node : null; }
}
