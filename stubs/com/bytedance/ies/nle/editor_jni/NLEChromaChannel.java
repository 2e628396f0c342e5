// Stand-in for the NLE engine's NLEChromaChannel (com.bytedance.ies.nle.editor_jni.NLEChromaChannel):
// chroma keying applied to a clip.
package com.bytedance.ies.nle.editor_jni;

public class NLEChromaChannel extends NLETimeSpaceNode {
    NLESegmentChromaChannel segment;

    public NLESegmentChromaChannel getSegment() { return segment; }
    public void setSegment(NLESegmentChromaChannel v) { segment = v; }
    public static NLEChromaChannel dynamicCast(NLENode node) { return node instanceof NLEChromaChannel ? (NLEChromaChannel) node : null; }
}
