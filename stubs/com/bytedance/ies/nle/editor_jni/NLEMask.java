// Stand-in for the NLE engine's NLEMask (com.bytedance.ies.nle.editor_jni.NLEMask):
// a mask applied to a clip.
package com.bytedance.ies.nle.editor_jni;

public class NLEMask extends NLETimeSpaceNode {
    NLESegmentMask segment;

    public NLESegmentMask getSegment() { return segment; }
    public void setSegment(NLESegmentMask v) { segment = v; }
    public static NLEMask dynamicCast(NLENode node) { return node instanceof NLEMask ? (NLEMask) node : null; }
}
