// Stand-in for the NLE engine's NLESegment (com.bytedance.ies.nle.editor_jni.NLESegment):
// base of every segment; duration and main resource come from the kind of segment.
package com.bytedance.ies.nle.editor_jni;

public class NLESegment extends NLENode {

    public long getDuration() { return 0L; }
    public NLEResourceNode getResource() { return null; }
    public NLETrackType getType() { return NLETrackType.NONE; }
    @Override public NLEClassType getClassType() { return NLEClassType.SEGMENT; }

    public static NLESegment dynamicCast(NLENode node) { return node instanceof NLESegment ? (NLESegment) node : null; }
}
