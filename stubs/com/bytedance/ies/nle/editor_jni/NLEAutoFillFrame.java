// Stand-in for the NLE engine's NLEAutoFillFrame (com.bytedance.ies.nle.editor_jni.NLEAutoFillFrame):
// auto frame filling applied to a clip.
package com.bytedance.ies.nle.editor_jni;

public class NLEAutoFillFrame extends NLETimeSpaceNode {
    NLESegmentAutoFillFrame segment;

    public NLESegmentAutoFillFrame getSegment() { return segment; }
    public void setSegment(NLESegmentAutoFillFrame v) { segment = v; }
    public static NLEAutoFillFrame dynamicCast(NLENode node) { return node instanceof NLEAutoFillFrame ? (NLEAutoFillFrame) node : null; }
}
