// Stand-in for the NLE engine's NLESegment (com.bytedance.ies.nle.editor_jni.NLESegment):
// base of every segment; duration and main resource come from the kind of segment.
package com.bytedance.ies.nle.editor_jni;

public class NLESegment extends NLENode {

    public long getDuration() { return 0L; }
    public NLEResourceNode getResource() { return null; }
    /** The kind of track a segment of this kind goes on. */
    NLETrackType trackKind() { return NLETrackType.NONE; }
    /** The type of the segment's main resource (VIDEO or IMAGE for a video segment). */
    public NLEResType getType() {
        NLEResourceNode resource = getResource();
        return resource == null ? NLEResType.NONE : resource.getResourceType();
    }
    @Override public NLEClassType getClassType() { return NLEClassType.SEGMENT; }

    public static NLESegment dynamicCast(NLENode node) { return node instanceof NLESegment ? (NLESegment) node : null; }
}
