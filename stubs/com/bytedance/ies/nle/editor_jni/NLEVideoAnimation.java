// Stand-in for the NLE engine's NLEVideoAnimation (com.bytedance.ies.nle.editor_jni.NLEVideoAnimation):
// a clip animation over a time range.
package com.bytedance.ies.nle.editor_jni;

public class NLEVideoAnimation extends NLETimeSpaceNode {
    NLESegmentVideoAnimation segment;

    public NLESegmentVideoAnimation getSegment() { return segment; }
    public void setSegment(NLESegmentVideoAnimation v) { segment = v; }
    public static NLEVideoAnimation dynamicCast(NLENode node) { return node instanceof NLEVideoAnimation ? (NLEVideoAnimation) node : null; }
}
