/*
 * Resolves a batch of effect items into local file paths. onFetch groups items by type, treating
 * each type as a panel, and fetchPanel asks the platform for that panel's effects by resource id.
 * Each returned effect is either already ready or downloaded through fetchEffect. As effects
 * finish, their file paths are written onto the caller's items, and a per-panel pending list and
 * then a shared panel set shrink until the callback fires with the whole list. Failures are logged
 * and treated as finished, so the callback always reports success.
 */
package com.bytedance.ies.cutsame.effectfetcher

import com.bytedance.ies.cutsame.resourcefetcher.EffectResourceFetcher
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.ugc.effectplatform.EffectPlatform
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.net.EffectListResponse
import com.ss.ugc.effectplatform.model.protocol.StdEffect
import com.ss.ugc.effectplatform.task.pipline.DownloadListener

class TalneNorEffectFetcher(private val effectManager: EffectPlatform) : EffectResourceFetcher() {
    companion object {
        const val TAG = "cut.EffectFetcher"
    }

    /**
     * startTime is carried through to removePanel only to log the total cost once the last panel
     * finishes.
     */
    override fun onFetch(effectItemList: List<EffectItem>, callback: Callback) {
        val startTime = System.currentTimeMillis()
        LogUtil.d(TAG, "fetchEffect : begin $effectItemList")
        // A LinkedHashMap keeps panels in first-seen order, so for types a, b, a the map holds
        // a→[item1, item3] and b→[item2], and requests go out a then b.
        val categoryToList = LinkedHashMap<String, MutableList<EffectItem>>()
        effectItemList.forEach { item ->
            val list = categoryToList[item.type] ?: let {
                val list = ArrayList<EffectItem>()
                categoryToList[item.type] = list
                list
            }
            list.add(item)
        }
        // A copy of the keys, so removing finished panels leaves the map untouched; each panel's
        // completion removes exactly its own name.
        val pending = categoryToList.keys.toMutableSet()
        // With no items no request would ever call back, so success is reported at once with the
        // empty list.
        if (pending.isEmpty()) {
            callback.notifySuccess(effectItemList)
            return
        }
        categoryToList.entries.forEach { entry ->
            val panel = entry.key
            val rawList = entry.value
            // The full input list is passed as the result list, so paths are written onto the
            // caller's own item objects.
            fetchPanel(rawList, panel, effectItemList) {
                removePanel(pending, startTime, effectItemList, callback, panel)
            }
        }
    }

    private fun fetchPanel(
        effectItems: List<EffectItem>,
        panel: String,
        resultEffectItems: List<EffectItem>,
        fetchFinish: (panel: String) -> Unit
    ) {
        val effectIds = ArrayList<String>(effectItems.size)
        effectItems.forEach { item ->
            effectIds.add(item.id)
        }
        // The ids become a JSON array string such as ["x","y"]; a null conversion falls back to an
        // empty string for the resource_ids parameter.
        val json = EffectGsonConverter.convertObjToJson(effectIds)
        effectManager.fetchThirdPartyEffectInfo(
            "/effect/api/v3/effect/listByResourceId",
            mutableMapOf(
                "panel" to panel,
                "resource_ids" to (json ?: ""),
            ),
            EffectListResponse::class,
            object : IEffectPlatformBaseListener<EffectListResponse> {
                override fun onSuccess(response: EffectListResponse) {
                    val resData = response.effect_list
                    // An empty response finishes the panel at once without touching any item's
                    // path.
                    if (resData.isEmpty()) {
                        LogUtil.e(TAG, "fetchPanel, onSuccess resData null")
                        fetchFinish(panel)
                        return
                    }
                    // A size mismatch is only logged; completion is tracked against the returned
                    // effects, so requested ids missing from the response never block the panel.
                    if (effectItems.size != resData.size) {
                        LogUtil.e(TAG, "fetchPanel, onSuccess size !=")
                    }
                    LogUtil.i(TAG, "fetchPanel, onSuccess panel $panel size ${resData.size}")
                    val listId = ArrayList<String>(resData.size)
                    resData.forEach { effect ->
                        listId.add(effect.resource_id)
                    }
                    // Holds the resource ids still outstanding; with three returned effects, the
                    // third completion empties it and finishes the panel.
                    val pendingList = listId.toMutableList()
                    resData.forEach { effect ->
                        val effectS = StdEffect(
                            effect.effect_id,
                            effect.resource_id,
                            effect.name,
                            effect.file_url.uri,
                            effect.file_url.url_list,
                            true,
                            effect.model_names,
                            effect.requirements,
                            null,
                            effect.unzipPath,
                        )
                        // Ready effects complete synchronously, so if every effect is ready the
                        // panel finishes inside this loop.
                        if (isEffectReady(effectS)) {
                            removeEffect(
                                pendingList,
                                fetchFinish,
                                panel,
                                resultEffectItems,
                                effectS
                            )
                        } else {
                            fetchEffect(effectS) { effect ->
                                removeEffect(
                                    pendingList,
                                    fetchFinish,
                                    panel,
                                    resultEffectItems,
                                    effect
                                )
                            }
                        }
                    }
                }

                // A null effect removes nothing but still re-checks emptiness.
                private fun removeEffect(
                    pendingList: MutableList<String>,
                    fetchFinish: (panel: String) -> Unit,
                    panel: String,
                    resultEffectItems: List<EffectItem>,
                    effect: StdEffect?
                ) {
                    if (effect != null) {
                        // find returns the first item with a matching id, so among duplicate ids
                        // only that item gets the path.
                        resultEffectItems.find { it.id == effect.resource_id }
                            ?.path = effect.filePath
                        pendingList.remove(effect.resource_id)
                    }
                    if (pendingList.isEmpty()) {
                        fetchFinish(panel)
                    }
                }

                // A failed request finishes the panel with none of its items updated.
                override fun onFail(failedResult: EffectListResponse?, exception: ExceptionResult) {
                    LogUtil.e(TAG, "fetchPanel, onFail $effectItems exception $exception")
                    fetchFinish(panel)
                }
            })
    }

    /**
     * Success and failure both report the same effect, so the caller cannot tell them apart, and
     * removeEffect records its filePath either way.
     */
    internal fun fetchEffect(effect: StdEffect, fetchFinish: (effect: StdEffect) -> Unit) {
        LogUtil.i(TAG, "fetchEffect, single ${effect.resource_id}")
        effectManager.downloadThirdPartyEffect(effect, object : DownloadListener {
            override fun onSuccess() {
                fetchFinish(effect)
            }

            override fun onFail(e: Exception) {
                LogUtil.e(TAG, "fetchEffect, single onFail. $e")
                fetchFinish(effect)
            }

            override fun onProgress(progress: Int, contentLength: Long) {
            }
        })
    }

    /**
     * A null effect counts as not ready without asking the platform.
     */
    internal fun isEffectReady(effect: StdEffect?): Boolean {
        effect?.let {
            return effectManager.isThirdPartyEffectReady(effect)
        }
        return false
    }


    private fun removePanel(
        set: MutableSet<String>,
        startTime: Long,
        list: List<EffectItem>,
        callback: Callback,
        panel: String
    ) {
        set.remove(panel)
        // Only the last panel to report triggers the callback; with panels a and b, whichever
        // finishes second does.
        if (set.isEmpty()) {
            LogUtil.d(TAG, "fetchEffect: end cost ${System.currentTimeMillis() - startTime} $list")
            callback.notifySuccess(list)
        }
    }


}
