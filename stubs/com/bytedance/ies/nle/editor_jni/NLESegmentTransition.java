// Stand-in for the NLE engine's NLESegmentTransition (com.bytedance.ies.nle.editor_jni.NLESegmentTransition):
// the transition at the end of a clip: its effect file, its length and whether it overlaps the next clip.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentTransition extends NLESegment {
    long transitionDuration;
    boolean overlap;
    NLEResourceNode resource;

    public long getTransitionDuration() { return transitionDuration; }
    public void setTransitionDuration(long v) { transitionDuration = v; }
    public boolean getOverlap() { return overlap; }
    public void setOverlap(boolean v) { overlap = v; }

    @Override public NLEResourceNode getResource() { return resource; }
    public void setResource(NLEResourceNode v) { resource = v; }

    @Override public long getDuration() { return transitionDuration; }

    public static NLESegmentTransition dynamicCast(NLENode node) { return node instanceof NLESegmentTransition ? (NLESegmentTransition) node : null; }
}
