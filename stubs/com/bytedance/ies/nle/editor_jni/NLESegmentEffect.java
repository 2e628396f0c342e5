// Stand-in for the NLE engine's NLESegmentEffect (com.bytedance.ies.nle.editor_jni.NLESegmentEffect):
// a video effect file with its name.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentEffect extends NLESegment {
    NLEResourceNode effectSDKEffect;
    int applyTargetType;

    public NLEResourceNode getEffectSDKEffect() { return effectSDKEffect; }
    public void setEffectSDKEffect(NLEResourceNode v) { effectSDKEffect = v; }
    public int getApplyTargetType() { return applyTargetType; }
    public void setApplyTargetType(int v) { applyTargetType = v; }

    @Override public NLEResourceNode getResource() { return effectSDKEffect; }
    @Override NLETrackType trackKind() { return NLETrackType.EFFECT; }
    @Override public NLEClassType getClassType() { return NLEClassType.EFFECT; }

    public static NLESegmentEffect dynamicCast(NLENode node) { return node instanceof NLESegmentEffect ? (NLESegmentEffect) node : null; }
}
