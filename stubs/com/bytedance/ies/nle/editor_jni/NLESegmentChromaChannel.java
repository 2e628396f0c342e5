// Stand-in for the NLE engine's NLESegmentChromaChannel (com.bytedance.ies.nle.editor_jni.NLESegmentChromaChannel):
// chroma keying: effect file, colour, intensity, shadow.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentChromaChannel extends NLESegment {
    NLEResourceNode effectSDKChroma;
    long color;
    float intensity;
    float shadow;

    public NLEResourceNode getEffectSDKChroma() { return effectSDKChroma; }
    public void setEffectSDKChroma(NLEResourceNode v) { effectSDKChroma = v; }
    public long getColor() { return color; }
    public void setColor(long v) { color = v; }
    public float getIntensity() { return intensity; }
    public void setIntensity(float v) { intensity = v; }
    public float getShadow() { return shadow; }
    public void setShadow(float v) { shadow = v; }

    @Override public NLEResourceNode getResource() { return effectSDKChroma; }

    public static NLESegmentChromaChannel dynamicCast(NLENode node) { return node instanceof NLESegmentChromaChannel ? (NLESegmentChromaChannel) node : null; }
}
