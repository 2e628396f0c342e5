// Stand-in for the NLE engine's audio/video resource (com.bytedance.ies.nle.editor_jni.NLEResourceAV): file, size, duration and audio flag kept as given.
package com.bytedance.ies.nle.editor_jni;

public class NLEResourceAV extends NLEResourceNode {
    boolean hasAudio;

    public boolean getHasAudio() { return hasAudio; }
    public void setHasAudio(boolean v) { hasAudio = v; }
    public static NLEResourceAV dynamicCast(NLENode node) { return node instanceof NLEResourceAV ? (NLEResourceAV) node : null; }
}
