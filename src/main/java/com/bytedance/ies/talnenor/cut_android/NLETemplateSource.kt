/*
 * Plugs NLE parsing and listener dispatch into the shared prepare flow of TemplateSourceCore.
 * readModel restores template.json through a new NLEEditor, and each notify hook goes out to every
 * registered NLEPrepareListener. templateModel is set at pre-success, before effects are fetched,
 * so it can already be read while onPreSuccess runs.
 */
package com.bytedance.ies.talnenor.cut_android

import android.content.Context
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEError
import com.bytedance.ies.nle.editor_jni.NLETemplateModel
import com.ss.android.ugc.cut_ui.CutSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An NLE template: template.json holds its NLE template model as the engine's editor stores it.
 */
class NLETemplateSource(context: Context, source: CutSource, workspaceId: String, zipMd5: String?) :
    TemplateSourceCore<NLETemplateModel>(context, source, workspaceId, zipMd5) {

    /**
     * Copy-on-write, because prepare notifies from worker threads while listeners may be added or
     * removed. Each loop walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<NLEPrepareListener>()

    var templateModel: NLETemplateModel? = null
        private set

    fun addNLEPrepareListener(listener: NLEPrepareListener) {
        listeners.add(listener)
    }

    fun removePrepareListener(listener: NLEPrepareListener) {
        listeners.remove(listener)
    }

    /**
     * A failed restore gives null instead of throwing. The core then reports ERROR_PARSE.
     */
    override fun readModel(json: String): NLETemplateModel? =
        NLEEditor().run { if (restore(json) == NLEError.SUCCESS) NLETemplateModel.dynamicCast(model) else null }

    override fun notifyProgress(progress: Float, msg: String) = listeners.forEach { it.onProgress(progress, msg) }

    override fun notifyPreSuccess(model: NLETemplateModel) {
        // Set before the listeners run, so they can read it from inside onPreSuccess.
        templateModel = model
        listeners.forEach { it.onPreSuccess(model) }
    }

    override fun notifySuccess(model: NLETemplateModel) = listeners.forEach { it.onSuccess(model) }

    override fun notifyError(code: Int, msg: String) = listeners.forEach { it.onError(code, msg) }
}
