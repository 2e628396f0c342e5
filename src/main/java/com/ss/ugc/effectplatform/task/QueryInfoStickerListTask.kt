/*
 * Loads a sticker list for one panel from the network and caches it for offline reads.
 * buildRequest sends common parameters plus the panel, the optional count and cursor, and any
 * extra parameters as a GET to "/sticker/list". After the base task parses the reply, onSuccess
 * saves it to the cache and assigns local effect paths. It then lets the base class notify
 * listeners. saveResponse also stores the response's version under a key built only from the
 * panel.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.concurrent.getValue
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.model.CheckUpdateVersionModel
import com.ss.ugc.effectplatform.model.net.QueryInfoStickerResponse
import com.ss.ugc.effectplatform.util.EffectCacheKeyGenerator
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.NetworkUtils

class QueryInfoStickerListTask(
  private val effectConfig: EffectConfig,
  private val panel: String,
  private val count: Int?,
  private val cursor: Int?,
  private val extraParams: Map<String, String>? = null,
  private val taskId: String
): BaseNetworkTask<QueryInfoStickerResponse, QueryInfoStickerResponse>(
  effectConfig.effectNetWorker.get(),
  effectConfig.jsonConverter,
  effectConfig.callbackManager,
  taskId,
  effectConfig.verifySignature
){
  override fun buildRequest(): NetRequest? {
    val requestMap = EffectRequestUtil.addCommonParams(effectConfig)
    requestMap["panel"] = panel
    // Count and cursor are sent only when non-null; for example, count=20 with cursor=null adds
    // only count=20.
    if (count != null) {
      requestMap["count"] = count.toString()
    }
    if (cursor != null) {
      requestMap["cursor"] = cursor.toString()
    }
    // Extra parameters are applied last, so they overwrite common or panel keys that share a name.
    if (!extraParams.isNullOrEmpty()) {
      requestMap.putAll(extraParams)
    }
    val method = HTTPMethod.GET
    //拿到全部url参数，并拼接成一条url
    val requestUrl = NetworkUtils.buildRequestUrl(requestMap, effectConfig.host + effectConfig.apiAddress + "/sticker/list")
    return NetRequest(requestUrl, method)
  }

  override fun onSuccess(
    startTime: Long,
    netTime: Long,
    jsonTime: Long,
    result: QueryInfoStickerResponse
  ) {
    // The response is saved before local paths are set; the cache task assigns paths again after
    // it reads the entry.
    saveResponse(result)

    val rs: QueryInfoStickerResponse = result

    EffectUtils.setInfoEffectPath(effectConfig.effectDir, rs.data?.effects)
    EffectUtils.setInfoEffectPath(effectConfig.effectDir, rs.data?.collection)

    super.onSuccess(startTime, netTime, jsonTime, result)
  }

  private fun saveResponse(queryInfoStickerResponse: QueryInfoStickerResponse) {
    // Responses without data.version are not cached, and no version is stored for them.
    if (queryInfoStickerResponse.data?.version == null) {
      return
    }
    // This is the same key QueryInfoStickerListCacheTask reads, so the cached list is replaced per
    // channel, panel, count and cursor.
    val key = EffectCacheKeyGenerator.generateInfoStickerPanelKey(effectConfig.channel, panel, count, cursor)
    try {
      // Serialization or save errors are only logged, so a cache failure never blocks the success
      // callback.
      val response = effectConfig.jsonConverter?.iJsonConverter?.convertObjToJson(queryInfoStickerResponse)
      if (response != null) {
        effectConfig.cache.getValue()?.save(key, response)
      }
      // The version is stored under a key built only from the panel, so any page of that panel
      // overwrites it.
      val curVersion = CheckUpdateVersionModel()
      curVersion.version = queryInfoStickerResponse.data?.version
      val curResponse = effectConfig.jsonConverter?.iJsonConverter?.convertObjToJson(curVersion)
      if (curResponse != null) {
        effectConfig.cache.getValue()?.save(EffectCacheKeyGenerator.generateInfoStickerVersionKey(panel), curResponse)
      }
    } catch (e: Exception) {
      Logger.e(
        TAG,
        "Exception: $e"
      )
    }
  }

  override fun parseResponse(jsonConverter: IJsonConverter, responseString: String): QueryInfoStickerResponse? {
    return jsonConverter.iJsonConverter.convertJsonToObj(responseString, QueryInfoStickerResponse::class.java)
  }

  companion object {
    const val TAG = "QueryInfoStickerListTask"
  }
}
