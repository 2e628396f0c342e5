/*
 * Builds the list of a panel's downloaded effects from cached data only, with no network request.
 * It reads the panel JSON stored under a key made from the channel and panel, parses it into an
 * EffectChannelModel, and keeps only effects whose id is present in the cache. Those effects are
 * then grouped into per-category responses by effect_id. The result or error goes to the listener
 * registered under taskFlag on the main thread, and that listener is removed straight after, so
 * only the first outcome reaches it.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.concurrent.getValue
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.cache.ICache
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.EffectCategoryResponse
import com.ss.ugc.effectplatform.model.EffectChannelModel
import com.ss.ugc.effectplatform.model.EffectChannelResponse
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.util.EffectCacheKeyGenerator
import com.ss.ugc.effectplatform.util.TextUtils

/**
 *  Task to build the list of downloaded effects of a panel from its cached panel info
 */
internal class FetchDownloadedEffectListTask(private val effectConfig: EffectConfig,
                                             private val panel: String?,
                                             private val taskFlag: String) : BaseTask(taskFlag) {

    companion object {
        const val TAG = "FetchDownloadedEffectListTask"
    }

    override fun execute() {
        // A null or empty panel fails at once, before the cache is touched.
        if (TextUtils.isEmpty(panel)) {
            onFail(ExceptionResult(10007))
            return
        }
        val channelResponse = EffectChannelResponse()
        val model = getCachedChannelModel()
        // The task fails whenever no model comes back: the cache is absent, there is no entry, or
        // the parse fails. It also fails when the model does not pass checkValued.
        if (model != null && model.checkValued()) {
            val allCategoryEffects = getDownloadedEffectList(model.effect_list)
            // When no effect is downloaded, the task still succeeds, but the response carries only
            // the panel name, with no categories or panel model.
            if (allCategoryEffects.isEmpty()) {
                onSuccess(EffectChannelResponse(panel))
                return
            }
            channelResponse.all_category_effects = allCategoryEffects
            channelResponse.category_responses =
                getCategoryEffectResponse(model, allCategoryEffects)
            channelResponse.panel = panel
            channelResponse.panel_model = model.panel_model
            onSuccess(channelResponse)
            return
        }
        onFail(ExceptionResult(10004))
    }

    private fun getDownloadedEffectList(model: List<Effect>?): List<Effect> {
        val downloadedEffectList = mutableListOf<Effect>()
        model?.apply {
            // If the cache is unavailable here, an empty list is returned, which sends execute
            // down the empty-success path.
            val cache: ICache = effectConfig.cache.get() ?: return downloadedEffectList
            for (effect in model) {
                // Being downloaded means the cache holds the effect's id; category grouping later
                // matches on effect_id instead.
                if (cache.has(effect.id)) {
                    downloadedEffectList.add(effect)
                }
            }
        }
        return downloadedEffectList
    }

    /**
     * Returns null if the cache or converter is absent, no JSON is stored, or parsing throws; a
     * thrown parse error is logged and swallowed.
     */
    private fun getCachedChannelModel(): EffectChannelModel? {
        var result: EffectChannelModel? = null
        effectConfig.cache.getValue()?.let {
            val json = it.queryToValue(
                EffectCacheKeyGenerator.generatePanelKey(
                    effectConfig.channel,
                    panel
                )
            )
            if (json != null) {
                try {
                    result = effectConfig.jsonConverter?.iJsonConverter?.convertJsonToObj(
                        json,
                        EffectChannelModel::class.java
                    )
                } catch (e: Exception) {
                    Logger.e(
                        TAG,
                        "Json Parse Exception: $e"
                    )
                }
            }
        }
        return result
    }


    private fun getCategoryEffectResponse(pannelModel: EffectChannelModel, allCategoryEffects: List<Effect>): List<EffectCategoryResponse> {
        // Categories failing checkValued are dropped, and the rest keep their category_list order,
        // with four unused constructor slots passed as null.
        return pannelModel.category_list.filter { it.checkValued() }.map {
            EffectCategoryResponse(
                it.id,
                it.name,
                it.key,
                null,
                null,
                null,
                null,
                getCategoryAllEffects(it.effects, allCategoryEffects),
                it.tags,
                it.tags_updated_at
            ).apply {
                // Every category response shares the same panel-wide collection_list.
                this.collection_effect = pannelModel.collection_list
                this.is_default = it.is_default
                this.extra = it.extra
            }
        }
    }


    /**
     * Output follows the order of effectsId, and ids with no downloaded match are skipped. For
     * example, ids [a, c, b] with downloaded effect_ids b and a give [effect a, effect b]. A
     * repeated id, or two effects sharing one effect_id, yields repeated entries.
     */
    private fun getCategoryAllEffects(effectsId: List<String>?, allCategoryEffects: List<Effect>): List<Effect> {
        val result = mutableListOf<Effect>()
        effectsId?.let {
            for (id in it) {
                for(effect in allCategoryEffects) {
                    if (id == effect.effect_id) {
                        result.add(effect)
                    }
                }
            }
        }

        return result
    }

    /**
     * Cancelling removes the listener without notifying it.
     */
    override fun onCancel() {
        runOnMainThread{
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    /**
     * Lookup, callback and removal run together on the main thread, so any later call finds no
     * listener and does nothing.
     */
    private fun onFail(exceptionResult: ExceptionResult) {
        runOnMainThread{
            effectConfig.callbackManager.getEffectPlatformBaseListener(taskFlag)
                ?.onFail(null, exceptionResult)
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    private fun onSuccess(response: EffectChannelResponse) {
        runOnMainThread{
            effectConfig.callbackManager.getEffectPlatformBaseListener(taskFlag)
                ?.onSuccess(response)
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }
}
