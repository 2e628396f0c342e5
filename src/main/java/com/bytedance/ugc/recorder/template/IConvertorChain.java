/*
 * One conversion step: takes a model and returns the model for the next step.
 */
package com.bytedance.ugc.recorder.template;

import com.bytedance.ies.nle.editor_jni.NLEModel;

public interface IConvertorChain {
    NLEModel onNext(NLEModel model);
}
