/*
 * Fetches one panel category's effects together with its theme data over a GET request and parses
 * the JSON reply into a CategoryEffectsWithThemeResponse. The base task drives the flow: it calls
 * buildRequest, then parseResponse, then onSuccess or onFailure, and uses getRetryCount and
 * getFailCode from this class. On success, every effect found in the theme data is gathered into
 * one list, stamped with the effect directory and panel, and optionally given URL models before
 * the response is handed on to the base class.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.net.CategoryEffectsWithThemeData
import com.ss.ugc.effectplatform.model.net.CategoryEffectsWithThemeResponse
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.NetworkUtils

/**
 *  Task to fetch the effects of a panel category together with its theme
 */
class FetchCategoryEffectWithThemeTask(private val effectConfig: EffectConfig,
                                       private val panel: String,
                                       private val category: String,
                                       taskFlag: String,
                                       private val specCategory: String? = null,
                                       private val needPersonalRecommend: Int? = null,
                                       private val extraParams: Map<String, String>? = null)
    : BaseNetworkTask<CategoryEffectsWithThemeData, CategoryEffectsWithThemeResponse>(effectConfig.effectNetWorker.get(), effectConfig.jsonConverter, effectConfig.callbackManager, taskFlag, effectConfig.verifySignature) {

    companion object {
        const val TAG = "FetchPanelInfoWithOneEffectTask"
    }

    override fun onSuccess(startTime: Long, netTime: Long, jsonTime: Long, result: CategoryEffectsWithThemeResponse) {
        // If the response has no data or no category_effects_theme, the effect setup below is
        // skipped and the response goes straight to super.onSuccess.
        val categoryEffect = result.data?.category_effects_theme
            ?: return super.onSuccess(startTime, netTime, jsonTime, result)
        // Effects are gathered in a fixed order: bind_effects, then collection, then the single
        // video-URL effect, then each effect in the video-URL list, then effects. Null groups and
        // null inner effects are skipped, so the list can be empty.
        val allEffects = mutableListOf<Effect>()
        categoryEffect.apply {
            bind_effects?.apply { allEffects.addAll(this) }
            collection?.apply { allEffects.addAll(this) }
            effect_with_video_url?.apply { effect?.apply { allEffects.add(this) } }
            effect_with_video_url_list?.forEach {
                it.effect?.let { allEffect ->
                    allEffects.add(allEffect)
                }
            }
            // Here effects is a single Effect rather than a list, which is why it is added with
            // add and not addAll.
            effects?.apply { allEffects.add(this) }
        }
        EffectUtils.setEffectField(effectConfig.effectDir, panel, allEffects)
        // URL models are applied only under request strategy 2 with a non-empty url_prefix; this
        // check also keeps the !! on the next line from throwing.
        if (effectConfig.requestStrategy == 2 && !result.data?.url_prefix.isNullOrEmpty()) {
            EffectUtils.setUrlModel(result.data!!.url_prefix, allEffects)
        }
        super.onSuccess(startTime, netTime, jsonTime, result)
    }

    override fun getRetryCount(): Int = effectConfig.retryCount

    override fun onFailure(requestedUrl: String?, remoteIp: String?, exceptionResult: ExceptionResult) {
        Logger.e(TAG, "Failed: $exceptionResult")
        super.onFailure(requestedUrl, remoteIp, exceptionResult)
    }

    override fun buildRequest(): NetRequest {
        // Parameters are added in order on top of the common ones, and later puts replace earlier
        // values that use the same key.
        val paramsMap = EffectRequestUtil.addCommonParams(effectConfig)
        paramsMap.put("panel", panel)
        paramsMap.put("category", category)
        specCategory?.apply { paramsMap.put("spec_category", this) }
        needPersonalRecommend?.apply { paramsMap.put("need_personal_recommend", this.toString()) }
        effectConfig.testStatus?.let {
            paramsMap["test_status"] = it
        }
        extraParams?.let {
            // extraParams are merged last, so they override any key set above; for example, an
            // entry "panel" to "x" replaces the panel argument in the query.
            paramsMap.putAll(extraParams)
        }

        // The query is built from paramsMap against host plus apiAddress plus the fixed theme
        // path.
        val url = NetworkUtils.buildRequestUrl(
            paramsMap,
            effectConfig.host + effectConfig.apiAddress + "/category/effects/theme"
        )

        return NetRequest(url, HTTPMethod.GET)

    }

    override fun getFailCode(): Int = 10002

    override fun parseResponse(jsonConverter: IJsonConverter, responseString: String): CategoryEffectsWithThemeResponse =
        jsonConverter.iJsonConverter.convertJsonToObj(responseString, CategoryEffectsWithThemeResponse::class.java)
}
