/*
 * Plugs LV JSON parsing and PrepareListener dispatch into TemplateSourceCore's prepare flow, and
 * exposes the model's video and text segments. templateModel is set at pre-success. Before that,
 * the segment getters return empty lists and the setters do nothing.
 */
package com.bytedance.ies.talnenor.cut_android

import android.content.Context
import com.bytedance.ies.cutsameconsumer.templatemodel.TemplateModel
import com.bytedance.ies.cutsameconsumer.templatemodel.TextSegment
import com.bytedance.ies.cutsameconsumer.templatemodel.VideoSegment
import com.ss.android.ugc.cut_ui.CutSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An LV template: its model and the media and text slots read from it.
 */
class TemplateSource(context: Context, source: CutSource, workspaceId: String, zipMd5: String?) :
    TemplateSourceCore<TemplateModel>(context, source, workspaceId, zipMd5) {

    /**
     * Copy-on-write, because notifications come from prepare worker threads while listeners may
     * change. Each loop walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<PrepareListener>()

    var templateModel: TemplateModel? = null
        private set

    var videoSegments: List<VideoSegment>
        get() = templateModel?.videoSegments ?: emptyList()
        set(value) {
            // Stores a mutable copy, so later changes to the list passed in do not reach the
            // model.
            templateModel?.videoSegments = value.toMutableList()
        }

    /**
     * The same list as videoSegments, read-only.
     */
    val videoSegment: List<VideoSegment>
        get() = videoSegments

    var textSegments: List<TextSegment>
        get() = templateModel?.textSegments ?: emptyList()
        set(value) {
            templateModel?.textSegments = value.toMutableList()
        }

    fun addPrepareListener(listener: PrepareListener) {
        listeners.add(listener)
    }

    fun removePrepareListener(listener: PrepareListener) {
        listeners.remove(listener)
    }

    /**
     * A parse that throws is caught by the core's load and reported as ERROR_PARSE.
     */
    override fun readModel(json: String) = TemplateModel.fromJson(json)

    override fun notifyProgress(progress: Float, msg: String) = listeners.forEach { it.onProgress(progress, msg) }

    override fun notifyPreSuccess(model: TemplateModel) {
        // Set before the listeners run, so the segment properties already work inside
        // onPreSuccess.
        templateModel = model
        listeners.forEach { it.onPreSuccess(model) }
    }

    override fun notifySuccess(model: TemplateModel) = listeners.forEach { it.onSuccess(model) }

    override fun notifyError(code: Int, msg: String) = listeners.forEach { it.onError(code, msg) }
}
