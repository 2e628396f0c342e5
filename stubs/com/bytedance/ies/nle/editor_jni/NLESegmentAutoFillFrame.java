// Stand-in for the NLE engine's NLESegmentAutoFillFrame (com.bytedance.ies.nle.editor_jni.NLESegmentAutoFillFrame):
// auto frame filling effect file.
package com.bytedance.ies.nle.editor_jni;

public class NLESegmentAutoFillFrame extends NLESegment {
    NLEResourceNode effectSDKAutoFillFrame;

    public NLEResourceNode getEffectSDKAutoFillFrame() { return effectSDKAutoFillFrame; }
    public void setEffectSDKAutoFillFrame(NLEResourceNode v) { effectSDKAutoFillFrame = v; }

    @Override public NLEResourceNode getResource() { return effectSDKAutoFillFrame; }

    public static NLESegmentAutoFillFrame dynamicCast(NLENode node) { return node instanceof NLESegmentAutoFillFrame ? (NLESegmentAutoFillFrame) node : null; }
}
