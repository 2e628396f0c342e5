// Stand-in for the NLE engine's NLEVideoEffect (com.bytedance.ies.nle.editor_jni.NLEVideoEffect):
// a video effect applied over a time range.
package com.bytedance.ies.nle.editor_jni;

public class NLEVideoEffect extends NLETimeSpaceNode {
    NLESegmentEffect segment;

    public NLESegmentEffect getSegment() { return segment; }
    public void setSegment(NLESegmentEffect v) { segment = v; }
    public static NLEVideoEffect dynamicCast(NLENode node) { return node instanceof NLEVideoEffect ? (NLEVideoEffect) node : null; }
}
