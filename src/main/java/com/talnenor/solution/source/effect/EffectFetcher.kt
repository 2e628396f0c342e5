/*
 * Fetches effect resources for a list of items grouped into panels by item type, and writes each
 * effect's file path back onto the matching item. onFetch groups the items and calls fetchPanel
 * once per panel. fetchPanel asks the platform for that panel's effect info, downloads each effect
 * that is not ready yet, and passes every result to applyFetchedEffect. A panel is finished when
 * its pending id list empties, and the whole fetch is finished when the set of unfinished panels
 * empties. Failures are logged and counted as completion, so the caller's callback still fires.
 */
package com.talnenor.solution.source.effect

import com.bytedance.ies.cutsame.resourcefetcher.EffectResourceFetcher
import com.talnenor.solution.EffectFetcherConfig
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.ugc.effectplatform.EffectPlatform
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.protocol.StdEffect
import com.ss.ugc.effectplatform.task.pipline.DownloadListener

open class EffectFetcher(
    effectPlatform: EffectPlatform,
    effectFetcherConfig: EffectFetcherConfig
) : EffectResourceFetcher() {
    val platform: EffectPlatform = effectPlatform
    val config: EffectFetcherConfig = effectFetcherConfig

    companion object {
        /*** Tag */
        const val TAG = "CUT_PREPARE_EFFECT_FETCHER"
    }

    /**
     * Calls onComplete with the panel name once every returned effect is ready or has finished a
     * download attempt. It also calls it at once if the request fails or returns no effects.
     * originItemList is the full list from onFetch, and paths are written onto its items.
     */
    fun fetchPanel(
        effectItems: List<EffectItem>,
        panel: String,
        originItemList: List<EffectItem>,
        onComplete: (panel: String) -> Unit
    ) {
        LogUtil.d(TAG, "fetchPanel panel: $panel")
        val sb = StringBuilder()
        // Ids are joined with commas and no trailing separator, e.g. a, b, c gives "a,b,c".
        effectItems.forEachIndexed { index, item ->
            sb.append(item.id)
            if (index != effectItems.size - 1) {
                sb.append(",")
            }
        }
        LogUtil.d(TAG, "fetchPanel panel: $panel, resource_ids: $sb")
        val extraParams = hashMapOf<String, String>()
        extraParams["panel"] = panel
        extraParams["resource_ids"] = sb.toString()
        // These entries are added after panel and resource_ids, so a configured key with either
        // name replaces the computed value.
        config.effectLitExtraMap?.let {
            if (it.isNotEmpty()) {
                extraParams.putAll(it)
            }
        }
        platform.fetchThirdPartyEffectInfo(
            config.effectLitPath,
            extraParams,
            EffectsResponse::class,
            object : IEffectPlatformBaseListener<EffectsResponse> {
                override fun onSuccess(response: EffectsResponse) {
                    LogUtil.d(
                        TAG,
                        "fetchPanel success, panel: $panel, response: $response"
                    )

                    val resData = response.data!!
                    val effectList = resData.effect_list
                    if (effectList.isEmpty()) {
                        LogUtil.e(TAG, "fetchPanel success, resData is null")
                        onComplete.invoke(panel)
                        return
                    }

                    // A count mismatch is only logged, because completion follows the returned
                    // list and not the requested items.
                    if (effectItems.size != effectList.size) {
                        LogUtil.e(TAG, "fetchPanel success, size !=")
                    }
                    // The list holds every returned id before any effect is handled, so an effect
                    // applied synchronously cannot empty it and finish the panel early. A
                    // duplicate id needs one apply call for each occurrence.
                    val pendingIds: MutableList<String> = effectList.map { it.resource_id }
                        .toMutableList()
                    effectList.forEach { effect ->
                        val model = StdEffect(effect.id,
                            effect.resource_id,
                            effect.name,
                            effect.uri,
                            effect.url_list,
                            effect.need_unzip,
                            effect.model_names,
                            effect.requirements,
                            null, effect.filePath)
                        LogUtil.d(TAG, "isEffectReady ${isEffectReady(model)}, id: ${model.id}, uri${effect.uri}")
                        // Ready effects are applied at once. Others are applied in fetchEffect's
                        // callback after the download ends, whether it succeeded or failed.
                        if (isEffectReady(model)) {
                            applyFetchedEffect(pendingIds, onComplete, panel, originItemList, model)
                        } else {
                            fetchEffect(model) {
                                applyFetchedEffect(pendingIds, onComplete, panel, originItemList, it)
                            }
                        }
                    }
                }

                // Completing on failure lets onFetch's count of remaining panels still reach zero.
                override fun onFail(fp: EffectsResponse?, e: ExceptionResult) {
                    LogUtil.e(TAG, "fetchPanel fail, panel: $panel, items: $effectItems, exception $e}")
                    onComplete.invoke(panel)
                }
            }
        )
    }

    /**
     * notifySuccess is called only after every panel has finished, and is called even if fetches
     * failed. With an empty list no panel is fetched and notifySuccess is called at once.
     */
    override fun onFetch(effectItemList: List<EffectItem>, callback: Callback) {
        val start = System.currentTimeMillis()
        LogUtil.d(TAG, "EffectFetcher: begin $effectItemList")
        val panelGroup = mutableMapOf<String, MutableList<EffectItem>>()
        effectItemList.forEach {
            panelGroup.getOrPut(it.type) { mutableListOf() }.add(it)
        }
        // This is a copy of the keys that shrinks as panels complete. For example, with types A
        // and B, finishing A leaves {B}, and finishing B empties it and calls notifySuccess with
        // the original list.
        val toDownloadPanels = panelGroup.keys.toMutableSet()
        LogUtil.d(TAG, "toDownloadPanels.size ${toDownloadPanels.size}")
        if (toDownloadPanels.isEmpty()) {
            callback.notifySuccess(effectItemList)
            return
        }

        panelGroup.forEach { (panel, effectItems) ->
            fetchPanel(effectItems, panel, effectItemList) {
                toDownloadPanels.remove(panel)
                LogUtil.d(TAG, "feature panel success panel:$panel,remainder size ${toDownloadPanels.size}")
                if (toDownloadPanels.isEmpty()) {
                    val end = System.currentTimeMillis()
                    LogUtil.d(TAG, "fetchEffect: end cost ${end - start} $effectItemList")
                    callback.notifySuccess(effectItemList)
                }
            }
        }
    }

    /**
     * onComplete receives the same effect on success and on failure, so the callback alone does
     * not show which happened. Progress updates are ignored.
     */
    fun fetchEffect(effect: StdEffect, onComplete: (effect: StdEffect) -> Unit) {
        LogUtil.i(TAG, "fetchEffect single, resource_id: ${effect.resource_id}")
        platform.downloadThirdPartyEffect(effect, object : DownloadListener {
            override fun onSuccess() {
                LogUtil.d(
                    TAG,
                    "fetchEffect single success. resource_id: ${effect.resource_id} ${effect.filePath}"
                )
                onComplete.invoke(effect)
            }

            override fun onFail(e: Exception) {
                LogUtil.e(TAG, "fetchEffect single fail, $e, resource_id: ${effect.resource_id}")
                onComplete.invoke(effect)
            }

            override fun onProgress(progress: Int, contentLength: Long) {}
        })
    }

    /**
     * A null effect counts as not ready; otherwise the platform decides.
     */
    fun isEffectReady(effect: StdEffect?): Boolean {
        effect ?: return false
        return platform.isThirdPartyEffectReady(effect)
    }

    /**
     * Sets the effect's file path on the first original item whose id equals its resource_id, and
     * removes one occurrence of that id from pendingIds. It completes the panel once no ids
     * remain.
     */
    private fun applyFetchedEffect(
        pendingIds: MutableList<String>,
        onComplete: (String) -> Unit,
        panel: String,
        originItemList: List<EffectItem>,
        effect: StdEffect?
    ) {
        if (effect != null) {
            val item = originItemList.firstOrNull { it.id == effect.resource_id }
            item?.path = effect.filePath
            pendingIds.remove(effect.resource_id)
        }

        if (pendingIds.isEmpty()) {
            onComplete(panel)
        }
    }
}
