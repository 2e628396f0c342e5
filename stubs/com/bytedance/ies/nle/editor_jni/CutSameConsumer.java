// Stand-in for the NLE engine's CutSameConsumer (com.bytedance.ies.nle.editor_jni.CutSameConsumer):
// fills an NLE model from a template's model. Only a template already held as an NLE model can be
// read here (its tracks, canvas ratio, cover and extras are copied); anything else is refused.
package com.bytedance.ies.nle.editor_jni;

public class CutSameConsumer {
    public static void addTalneNor(NLEModel target, Object templateModel) {
        NLEModel source = templateModel instanceof NLEModel ? (NLEModel) templateModel : null;
        if (source == null) throw new IllegalArgumentException("not an NLE template model: " + templateModel);
        NLEModel copy = NLEModel.dynamicCast(source.deepClone());
        target.tracks.addAll(copy.tracks);
        target.canvasRatio = copy.canvasRatio;
        target.cover = copy.cover;
        target.extras.putAll(copy.extras);
    }
}
