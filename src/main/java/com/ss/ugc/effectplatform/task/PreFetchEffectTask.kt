/*
 * Fetches the list of effects to preload from the server, telling it which effects and models the
 * client already preloaded. buildRequest reads a cached record of earlier preloads, turns the md5
 * values of its effects and models into JSON arrays, and adds them as query parameters to a GET on
 * the preload endpoint. The base network task sends the request and calls parseResponse. onSuccess
 * then fills in URL models and local paths on the returned lists before the base class delivers
 * the result.
 */
package com.ss.ugc.effectplatform.task

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.model.net.EffectListPreloadResponse
import com.ss.ugc.effectplatform.model.net.PreloadedEffectsRecord
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.NetworkUtils

class PreFetchEffectTask(
  private val effectConfig: EffectConfig,
  taskFlag: String,
  private val requestWithGlExtension: Boolean
) : BaseNetworkTask<EffectListPreloadResponse, EffectListPreloadResponse>(
  effectConfig.effectNetWorker.get(),
  effectConfig.jsonConverter,
  effectConfig.callbackManager,
  taskFlag,
  effectConfig.verifySignature
) {

  /**
   * Resolves URLs against the response's url_prefix and assigns local paths under effectDir for
   * the data, collection and bind_effects lists.
   */
  override fun onSuccess(startTime: Long, netTime: Long, jsonTime: Long, result: EffectListPreloadResponse) {
    EffectUtils.setUrlModel(result.url_prefix, result.data)
    EffectUtils.setUrlModel(result.url_prefix, result.collection)
    EffectUtils.setUrlModel(result.url_prefix, result.bind_effects)

    EffectUtils.setEffectPath(effectConfig.effectDir, result.data)
    EffectUtils.setEffectPath(effectConfig.effectDir, result.collection)
    EffectUtils.setEffectPath(effectConfig.effectDir, result.bind_effects)

    // Called last, so the base handling delivers the objects after they have been filled in.
    super.onSuccess(startTime, netTime, jsonTime, result)
  }

  /**
   * Description: 构造请求
   * @return NetRequest 网络请求数据模型类
   */
  override fun buildRequest(): NetRequest? {
    // The common parameters start the query map, and the later preload parameters are added to it.
    val requestMap = EffectRequestUtil.addCommonParams(effectConfig, false, requestWithGlExtension)

    // A missing cache or missing entry leaves oldValues null, so both md5 lists stay empty.
    val oldValues = effectConfig.cache.get()
      ?.queryToValue("preloaded_effects")
    val effectList: MutableList<String> = mutableListOf()
    val modelList: MutableList<String> = mutableListOf()
    if (!oldValues.isNullOrBlank()) {
      // runCatching turns a malformed record or a missing converter into null, so the request is
      // still sent, just without preloaded parameters.
      val record = runCatching {
        effectConfig.jsonConverter?.convertJsonToObject(oldValues, PreloadedEffectsRecord::class)
      }.getOrNull()
      // Entries with blank md5 are dropped; for example, md5 values "a", "" and "b" give
      // ["a","b"].
      record?.effect_list?.filter { it.md5.isNotBlank() }?.forEach {
        effectList.add(it.md5)
      }
      record?.model_list?.filter { it.md5.isNotBlank() }?.forEach {
        modelList.add(it.md5)
      }
    }
    // The parameter is added only when the list is non-empty, so the server gets no parameter at
    // all instead of an empty array.
    if (effectList.isNotEmpty()) {
      effectConfig.jsonConverter?.iJsonConverter?.convertObjToJson(effectList)?.run {
        requestMap["preloaded_effects"] = this
      }
    }
    if (modelList.isNotEmpty()) {
      effectConfig.jsonConverter?.iJsonConverter?.convertObjToJson(modelList)?.run {
        requestMap["preloaded_models"] = this
      }
    }
    // 拿到全部url参数，并拼接成一条url
    val requestUrl = NetworkUtils.buildRequestUrl(requestMap, effectConfig.host + effectConfig.apiAddress + "/v3/effect/preload")
    return NetRequest(requestUrl, HTTPMethod.GET)
  }

  /**
   * Description: 解析数据
   * @param jsonConverter IJsonConverter
   *
   * @param responseString String
   * @return EffectListPreloadResponse
   */
  override fun parseResponse(jsonConverter: IJsonConverter, responseString: String): EffectListPreloadResponse? {
    return jsonConverter.iJsonConverter.convertJsonToObj(responseString, EffectListPreloadResponse::class.java)
  }

  /**
   * The base task reports this fixed code when the request fails.
   */
  override fun getFailCode(): Int {
    return 10014
  }
}
