// Stand-in for the NLE engine's NLETemplateModel (com.bytedance.ies.nle.editor_jni): a template's
// prepared model, an NLEModel.
package com.bytedance.ies.nle.editor_jni;

public class NLETemplateModel extends NLEModel {
    public static NLETemplateModel dynamicCast(NLENode node) {
        return node instanceof NLETemplateModel ? (NLETemplateModel) node : null;
    }
}
