/*
 * Base class for the template resources. It turns the URL in sourceInfo into a URL cut source, and
 * builds one download adapter and one effect fetcher per instance for subclasses to attach to
 * their template sources. Subclasses prepare the source, map items into a model and release the
 * source.
 */
package com.talnenor.solution.source.resource

import android.content.Context
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.talnenor.solution.EffectFetcherConfig
import com.talnenor.solution.core.NetworkFetcherAdapter
import com.talnenor.solution.source.SourceInfo
import com.talnenor.solution.source.effect.EffectFetcher
import com.talnenor.solution.source.effect.EffectManagerSingleton
import com.ss.android.ugc.cut_downloader.Downloader
import com.ss.android.ugc.cut_ui.CutSource
import com.ss.android.ugc.cut_ui.CutSourceType
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

abstract class TemplateResource(val context: Context, sourceInfo: SourceInfo, effectFetcherConfig: EffectFetcherConfig) {

    val cutSource = CutSource(sourceInfo.url, CutSourceType.URL)
    internal val networkFetcherAdapter = NetworkFetcherAdapter(Downloader(context))
    internal val effectFetcher = EffectFetcher(
        EffectManagerSingleton.getEffectManager(context, effectFetcherConfig),
        effectFetcherConfig
    )

    abstract fun initMaterial(
        mediaItems: List<MediaItem>?,
        textItems: List<TextItem>?,
        model: NLEModel
    ): NLEModel

    abstract fun prepareSource(listener: ResourcePrepareListener)

    /**
     * Cancels downloads keyed by the source URL through the adapter that this resource's fetchers
     * share.
     */
    fun cancel() = networkFetcherAdapter.cancel(cutSource.value)

    abstract fun release()
}
