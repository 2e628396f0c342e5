// Stand-in for the NLE engine's NLEStyStickerAnim (com.bytedance.ies.nle.editor_jni.NLEStyStickerAnim):
// in / out / loop animation files of a sticker with their durations.
package com.bytedance.ies.nle.editor_jni;

public class NLEStyStickerAnim extends NLENode {
    NLEResourceNode inAnim;
    NLEResourceNode outAnim;
    long inDuration;
    long outDuration;
    boolean loop;

    public NLEResourceNode getInAnim() { return inAnim; }
    public void setInAnim(NLEResourceNode v) { inAnim = v; }
    public NLEResourceNode getOutAnim() { return outAnim; }
    public void setOutAnim(NLEResourceNode v) { outAnim = v; }
    public long getInDuration() { return inDuration; }
    public void setInDuration(long v) { inDuration = v; }
    public long getOutDuration() { return outDuration; }
    public void setOutDuration(long v) { outDuration = v; }
    public boolean getLoop() { return loop; }
    public void setLoop(boolean v) { loop = v; }
    public static NLEStyStickerAnim dynamicCast(NLENode node) { return node instanceof NLEStyStickerAnim ? (NLEStyStickerAnim) node : null; }
}
