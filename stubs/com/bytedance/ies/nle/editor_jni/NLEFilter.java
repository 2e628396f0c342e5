// Stand-in for the NLE engine's NLEFilter (com.bytedance.ies.nle.editor_jni.NLEFilter):
// a filter applied over a time range.
package com.bytedance.ies.nle.editor_jni;

public class NLEFilter extends NLETimeSpaceNode {
    NLESegmentFilter segment;

    public NLESegmentFilter getSegment() { return segment; }
    public void setSegment(NLESegmentFilter v) { segment = v; }
    public static NLEFilter dynamicCast(NLENode node) { return node instanceof NLEFilter ? (NLEFilter) node : null; }
}
