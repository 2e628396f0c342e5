/*
 * Wraps an NLETemplateSource as a template resource. Its preparation yields an NLETemplateModel,
 * which is passed on as the model together with media and text items derived from it. The model
 * from the last successful preparation is kept so that initMaterial can use its cover image.
 * initMaterial edits the given model in place and returns it. A failed preparation replaces the
 * source for the next attempt.
 */
package com.talnenor.solution.source.resource

import android.content.Context
import com.bytedance.ies.talnenor.cut_android.NLEPrepareListener
import com.bytedance.ies.talnenor.cut_android.NLETemplateSource
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLETemplateModel
import com.talnenor.solution.EffectFetcherConfig
import com.talnenor.solution.source.SourceInfo
import com.talnenor.solution.utils.createMediaItems
import com.talnenor.solution.utils.createTextItems
import com.talnenor.solution.utils.insertMediaItems
import com.talnenor.solution.utils.insertTextItems
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

internal class NLETemplateResource(context: Context, val sourceInfo: SourceInfo, effectFetcherConfig: EffectFetcherConfig) :
    TemplateResource(context, sourceInfo, effectFetcherConfig) {

    init {
        createTemplateSource()
    }

    internal lateinit var templateSource: NLETemplateSource
    /**
     * This is null until a preparation succeeds, and onSuccess may also set it back to null.
     */
    private var templateModel: NLETemplateModel? = null

    fun createTemplateSource() {
        LogUtil.d(TAG, "createTemplateSource")
        templateSource = NLETemplateSource(context, cutSource, "", sourceInfo.md5).apply {
            networkFileFetcher = networkFetcherAdapter
            effectResourceFetcher = effectFetcher
        }
    }

    override fun initMaterial(mediaItems: List<MediaItem>?, textItems: List<TextItem>?, model: NLEModel) =
        model.apply {
            mediaItems?.let {
                // The lists are copied into new ArrayLists before they are inserted into the
                // model.
                model.insertMediaItems(context, ArrayList(mediaItems))
            }
            textItems?.let {
                model.insertTextItems(ArrayList(textItems))
            }
            // This runs only when the model has a cover. If no cover image is known, the snapshot
            // gets an empty resourceFile.
            model.cover?.snapshot = NLEResourceNode().apply {
                resourceFile = templateModel?.cover?.coverMaterial?.image?.resourceFile ?: ""
                resourceType = NLEResType.IMAGE
            }
        }

    override fun prepareSource(listener: ResourcePrepareListener) {
        LogUtil.d(TAG, "nle prepareSource")

        templateSource.addNLEPrepareListener(object : NLEPrepareListener {
            override fun onError(errorCode: Int, msg: String) {
                LogUtil.e(TAG, "nle prepare onError  $msg, need createTemplateSource for second prepare")

                templateSource.releaseObject()
                // The failed source is released and replaced before the caller is told, so the
                // next prepareSource call starts on a fresh source.
                createTemplateSource()
                listener.onError(errorCode, msg)
                templateSource.removePrepareListener(this)
            }

            override fun onPreSuccess(model: NLETemplateModel) {
                LogUtil.d(TAG, "nle prepare onPreSuccess")
            }

            override fun onProgress(progress: Float, msg: String) {
                LogUtil.d(TAG, "nle prepare onProgress: $progress")
                listener.onProgress(progress)
            }

            override fun onSuccess(model: NLETemplateModel?) {
                LogUtil.w(TAG, "nle prepare success model: $model")

                templateModel = model
                // A null model is still stored, but neither onSuccess nor onError reaches the
                // caller, and this listener is still removed.
                if (model != null) {
                    listener.onSuccess(
                        model.createMediaItems(context),
                        model.createTextItems(),
                        model
                    )
                }
                templateSource.removePrepareListener(this)
            }
        })
        templateSource.prepareAsync()
    }

    override fun release() {
        templateSource.releaseObject()
    }
}
