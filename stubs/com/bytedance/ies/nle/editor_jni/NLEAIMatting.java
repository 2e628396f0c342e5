// Stand-in for the NLE engine's NLEAIMatting (com.bytedance.ies.nle.editor_jni.NLEAIMatting):
// AI matting applied to a clip.
package com.bytedance.ies.nle.editor_jni;

public class NLEAIMatting extends NLETimeSpaceNode {
    NLESegmentAIMatting segment;

    public NLESegmentAIMatting getSegment() { return segment; }
    public void setSegment(NLESegmentAIMatting v) { segment = v; }
    public static NLEAIMatting dynamicCast(NLENode node) { return node instanceof NLEAIMatting ? (NLEAIMatting) node : null; }
}
