package com.bytedance.ies.talnenor.cut_android

import com.bytedance.ies.cutsameconsumer.templatemodel.TemplateModel
import com.bytedance.ies.nle.editor_jni.NLETemplateModel

/**
 * Template prepare of an LV template: progress 0..100, the model once read (onPreSuccess), then
 * once its effects are fetched (onSuccess).
 */
interface PrepareListener {
    fun onPreSuccess(model: TemplateModel)

    fun onProgress(progress: Float, msg: String)

    fun onSuccess(model: TemplateModel)

    fun onError(errorCode: Int, msg: String)
}

/** The same for an NLE template. */
interface NLEPrepareListener {
    fun onPreSuccess(model: NLETemplateModel)

    fun onProgress(progress: Float, msg: String)

    fun onSuccess(model: NLETemplateModel?)

    fun onError(errorCode: Int, msg: String)
}
