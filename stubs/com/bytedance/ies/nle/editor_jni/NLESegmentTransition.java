// Stand-in for the NLE engine's NLESegmentTransition (com.bytedance.ies.nle.editor_jni.NLESegmentTransition):
// the transition at the end of a clip.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentTransition extends NLESegment {
    NLEResourceNode effectSDKTransition;
    long transitionDuration;
    boolean overlap;

    public NLEResourceNode getEffectSDKTransition() { return effectSDKTransition; }
    public void setEffectSDKTransition(NLEResourceNode v) { effectSDKTransition = v; }
    public long getTransitionDuration() { return transitionDuration; }
    public void setTransitionDuration(long v) { transitionDuration = v; }
    public boolean getOverlap() { return overlap; }
    public void setOverlap(boolean v) { overlap = v; }

    @Override public NLEResourceNode getResource() { return effectSDKTransition; }
    @Override public long getDuration() { return transitionDuration; }

    public static NLESegmentTransition dynamicCast(NLENode node) { return node instanceof NLESegmentTransition ? (NLESegmentTransition) node : null; }
}
