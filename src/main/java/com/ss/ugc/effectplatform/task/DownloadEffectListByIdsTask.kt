/*
 * Fetches effects by their ids from the v3 effect list endpoint. buildRequest builds a GET URL
 * from the common parameters, the extra parameters and the JSON-encoded id list. parseResponse
 * decodes the body into an EffectListResponse, and onSuccess sets local paths on the returned
 * effects before passing the result to the base class. The net client, JSON converter, callback
 * manager, task flag and signature setting handed to BaseNetworkTask all come from the config.
 */
package com.ss.ugc.effectplatform.task

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.net.EffectListResponse
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.NetworkUtils

class DownloadEffectListByIdsTask(
        private val config: EffectConfig,
        private val mEffectIds: MutableList<String>?,
        taskFlag: String,
        private val extraParams: MutableMap<String, String>? = null
) : BaseNetworkTask<List<Effect>, EffectListResponse>(
        netClient = config.effectNetWorker.get(),
        jsonConverter = config.jsonConverter,
        callbackManager = config.callbackManager,
        taskFlag = taskFlag,
        verifySignature = config.verifySignature
) {
    override fun buildRequest(): NetRequest {
        // Extra params are put after the common ones, so they replace common keys with the same
        // name, and effect_ids is written last, so it replaces any extra param of that name.
        val mutableMapOf = EffectRequestUtil.addCommonParams(config)

        extraParams?.let {
            mutableMapOf.putAll(it)
        }
        // effect_ids is left out when the id list is null, when the config has no JSON converter
        // or when the conversion returns null.
        mEffectIds?.let {
            config.jsonConverter?.run {
                iJsonConverter.convertObjToJson(it)?.apply {
                    mutableMapOf["effect_ids"] = this
                }
            }
        }

        // The base URL is host, then apiAddress, then "/v3/effect/list", and it is passed to
        // buildRequestUrl together with the parameter map.
        return NetRequest(
            NetworkUtils.buildRequestUrl(
                mutableMapOf,
                "${config.host}${config.apiAddress}/v3/effect/list"
            ),
            HTTPMethod.GET
        )
    }

    override fun onSuccess(
            startTime: Long,
            netTime: Long,
            jsonTime: Long,
            result: EffectListResponse
    ) {
        // Paths are set before super.onSuccess, so anything that runs from the base class already
        // sees effects whose paths point under effectDir.
        EffectUtils.setEffectPath(config.effectDir, result.effect_list)
        super.onSuccess(
            startTime = startTime,
            netTime = netTime,
            jsonTime = jsonTime,
            result = result
        )

    }

    /**
     * Returns null when the converter cannot produce an EffectListResponse from the body.
     */
    override fun parseResponse(jsonConverter: IJsonConverter, responseString: String): EffectListResponse? {
        return jsonConverter.iJsonConverter.convertJsonToObj(responseString, EffectListResponse::class.java)
    }
}
