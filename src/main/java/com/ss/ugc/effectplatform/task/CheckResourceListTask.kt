/*
 * Builds a GET request to the resource_lastest endpoint and parses the JSON reply into a
 * ResourceListResponse. The URL joins the config's host and API address, with the common request
 * parameters and any caller extras as query parameters. The base task is constructed with the
 * config's network worker, JSON converter, callback manager, task flag and signature-verification
 * setting.
 */
package com.ss.ugc.effectplatform.task

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.model.ResourceListModel
import com.ss.ugc.effectplatform.model.net.ResourceListResponse
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.NetworkUtils

/**
 * 此任务用于获取最新的资源列表
 */
class CheckResourceListTask(effectConfig: EffectConfig, taskFlag: String, private val extraParams: Map<String, String>?)
    : BaseNetworkTask<ResourceListModel, ResourceListResponse>
    (effectConfig.effectNetWorker.get(), effectConfig.jsonConverter,
    effectConfig.callbackManager, taskFlag, effectConfig.verifySignature) {
    private val effectConfig = effectConfig

    override fun buildRequest(): NetRequest {
        val extraGetParams = EffectRequestUtil.addCommonParams(effectConfig)
        // Extras are added after the common parameters, so putAll replaces any common parameter
        // that has the same key.
        extraParams?.let{
            extraGetParams.putAll(it)
        }
        val url =
            NetworkUtils.buildRequestUrl(extraGetParams, effectConfig.host + effectConfig.apiAddress + "/moji/resource_lastest")
        return NetRequest(url, HTTPMethod.GET)
    }

    override fun parseResponse(jsonConverter: IJsonConverter, responseString: String): ResourceListResponse {
        return jsonConverter.iJsonConverter.convertJsonToObj(responseString, ResourceListResponse::class.java)
    }
}
