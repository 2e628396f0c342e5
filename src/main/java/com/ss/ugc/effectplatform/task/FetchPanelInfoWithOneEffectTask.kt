/*
 * Fetches one panel's info with a GET request to the panel's "one" or "theme" endpoint and parses
 * the JSON reply into PanelInfoWithOneEffectResponse. When the reply has data, every effect it
 * carries is collected into one list and given the effect directory and panel name before the
 * result is passed to BaseNetworkTask. The network worker, JSON converter, callback manager and
 * signature flag all come from the shared EffectConfig.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.logger.Logger

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.net.PanelInfoWithOneEffectData
import com.ss.ugc.effectplatform.model.net.PanelInfoWithOneEffectResponse
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.NetworkUtils

/**
 * 获取面板信息及其中的特效
 */
class FetchPanelInfoWithOneEffectTask(
        private val effectConfig: EffectConfig,
        private val panel: String,
        taskFlag: String,
        /**
         * 具体的分类标识
         */
        private val specCategory: String? = null,
        /**
         * 用于控制是否需要个性化推荐
         */
        private val needPersonalRecommend: Int? = null,
        private val extraParams: MutableMap<String, String>? = null,
        private val isThemeApi: Boolean
) : BaseNetworkTask<PanelInfoWithOneEffectData, PanelInfoWithOneEffectResponse>(effectConfig.effectNetWorker.get(),
        effectConfig.jsonConverter, effectConfig.callbackManager, taskFlag, effectConfig.verifySignature) {

    companion object {
        const val TAG = "FetchPanelInfoWithOneEffectTask"
    }

    /**
     * Read from the config on each call, so a change to retryCount applies to later retries.
     */
    override fun getRetryCount(): Int {
        return effectConfig.retryCount
    }

    override fun onSuccess(startTime: Long, netTime: Long, jsonTime: Long, result: PanelInfoWithOneEffectResponse) {
        // 填充 urlPrefix 及 panel
        result.data?.run {
            // Flattens front, rear and each category's bind_effects, collection and single effects
            // into one list, so nested effects are filled too.
            val tempEffects = mutableListOf<Effect>().apply {
                front_effect?.let { add(it) }
                rear_effect?.let { add(it) }
                category_effect_list?.forEach { categoryEffect ->
                    categoryEffect.bind_effects?.let { addAll(it) }
                    categoryEffect.collection?.let { addAll(it) }
                    categoryEffect.effects?.let { add(it) }
                }
            }
            EffectUtils.setEffectField(effectConfig.effectDir,
                    this@FetchPanelInfoWithOneEffectTask.panel, tempEffects)
            // The URL prefix is applied only when requestStrategy is exactly 2.
            if (effectConfig.requestStrategy == 2) {
                EffectUtils.setUrlModel(url_prefix, tempEffects)
            }
            // Runs after the fields are filled, so the base class gets the completed effects.
            super.onSuccess(startTime, netTime, jsonTime, result)
        }
    }

    override fun onFailure(requestedUrl: String?, remoteIp: String?, exceptionResult: ExceptionResult) {
        Logger.e(TAG, "Failed: $exceptionResult")
        super.onFailure(requestedUrl, remoteIp, exceptionResult)
    }

    override fun buildRequest(): NetRequest {
        // Keys are written in order onto the common parameters, so a later write replaces an
        // earlier one with the same key.
        val params = EffectRequestUtil.addCommonParams(effectConfig)
        params["panel"] = panel
        specCategory?.run {
            params["spec_category"] = this
        }
        needPersonalRecommend?.run {
            // The Int is sent as text, for example 1 becomes "1".
            params["need_personal_recommend"] = this.toString()
        }
        effectConfig.testStatus?.run {
            params["test_status"] = this
        }
        extraParams?.let {
            // Put last, so an extra "panel" entry overrides the panel argument.
            params.putAll(extraParams)
        }
        val method: HTTPMethod = HTTPMethod.GET
        // For example, with isThemeApi true the path is host + apiAddress + "/panel/info/theme".
        val url: String = NetworkUtils.buildRequestUrl(params, effectConfig.host + effectConfig.apiAddress +
                if (isThemeApi) {"/panel/info/theme"} else {"/panel/info/one"})
        return NetRequest(url, method)
    }

    override fun parseResponse(jsonConverter: IJsonConverter, responseString: String): PanelInfoWithOneEffectResponse {
        return jsonConverter.iJsonConverter.convertJsonToObj(responseString, PanelInfoWithOneEffectResponse::class.java)
    }

    /**
     * Fixed failure code for this task.
     */
    override fun getFailCode(): Int = 10002
}
