// Stand-in for the NLE engine's NLESegmentVideoAnimation (com.bytedance.ies.nle.editor_jni.NLESegmentVideoAnimation):
// a clip animation effect file and its duration.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentVideoAnimation extends NLESegment {
    NLEResourceNode effectSDKVideoAnimation;
    long animationDuration;

    public NLEResourceNode getEffectSDKVideoAnimation() { return effectSDKVideoAnimation; }
    public void setEffectSDKVideoAnimation(NLEResourceNode v) { effectSDKVideoAnimation = v; }
    public long getAnimationDuration() { return animationDuration; }
    public void setAnimationDuration(long v) { animationDuration = v; }

    @Override public NLEResourceNode getResource() { return effectSDKVideoAnimation; }
    @Override public long getDuration() { return animationDuration; }

    public static NLESegmentVideoAnimation dynamicCast(NLENode node) { return node instanceof NLESegmentVideoAnimation ? (NLESegmentVideoAnimation) node : null; }
}
