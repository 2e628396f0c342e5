// Stand-in for the NLE engine's NLEEffectNodeKeyValuePair (com.bytedance.ies.nle.editor_jni.NLEEffectNodeKeyValuePair):
// one composer node key and its value.
package com.bytedance.ies.nle.editor_jni;

public class NLEEffectNodeKeyValuePair extends NLENode {
    String key = "";
    float value;

    public String getKey() { return key; }
    public void setKey(String v) { key = v; }
    public float getValue() { return value; }
    public void setValue(float v) { value = v; }

    public String getFirst() { return key; }
    public float getSecond() { return value; }

    public static NLEEffectNodeKeyValuePair dynamicCast(NLENode node) { return node instanceof NLEEffectNodeKeyValuePair ? (NLEEffectNodeKeyValuePair) node : null; }
}
