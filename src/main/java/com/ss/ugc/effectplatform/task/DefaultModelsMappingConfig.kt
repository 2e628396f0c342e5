/*
 * Builds the request settings for fetching the algorithm model mapping for one business id, and
 * the converter that turns the server's JSON reply into a flat list of ModelInfo. The query
 * parameters come from the EffectConfig, and the cache tag is built from the business id. The
 * converter returns null when there is no response, no JSON converter or no parsed object. It
 * throws when status_code is nonzero or the data is missing, and otherwise joins every model list
 * in the arithmetics map.
 */
package com.ss.ugc.effectplatform.task

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.algorithm.ModelsMappingConfig
import com.ss.ugc.effectplatform.model.algorithm.ModelInfo
import com.ss.ugc.effectplatform.model.net.DownloadableModelResponse

class DefaultModelsMappingConfig(config: EffectConfig, businessId: Int) :
    ModelsMappingConfig(
        relativeUrl = "/model/api/arithmetics",
        params = mutableMapOf<String, String>().apply {
            put("sdk_version", config.sdkVersion ?: "")
            put("device_type", config.deviceType ?: "")
            /**
             * The ordinal of the enum is sent, with ONLINE used when no environment is set, so
             * reordering the enum's constants changes the value sent.
             */
            put("status", (config.modelFileEnv ?: EffectConfig.ModelFileEnv.ONLINE).ordinal.toString())
            put("sdk_version", config.sdkVersion ?: "")
            /**
             * busi_id is sent only for positive ids, but cacheTag always uses the raw id, so 0 and
             * -1 give the tags "biz_0" and "biz_-1" with no busi_id in the query.
             */
            if (businessId > 0) put("busi_id", businessId.toString())
        },
        convert = { response ->
            response?.let {
                val jsonConverter = config.jsonConverter
                val obj = jsonConverter?.iJsonConverter?.convertJsonToObj(response, DownloadableModelResponse::class.java)
                obj?.let {
                    val checkStatusCode = obj.status_code
                    val list = mutableListOf<ModelInfo>()
                    // Any nonzero status throws IllegalStateException through error(), and a null
                    // data field or null arithmetics map throws the same type through
                    // checkNotNull.
                    if (checkStatusCode == 0) {
                        checkNotNull(obj.data) { "status_code == $checkStatusCode but data == null, indicates there may be an internal server error" }
                        checkNotNull(obj.data!!.arithmetics) { "status_code == $checkStatusCode but data == null, indicates there may be an internal server error" }
                        // Each map entry's list is appended in map iteration order, and duplicates
                        // across keys are kept, so entries holding [a, b] and [c] give [a, b, c].
                        obj.data!!.arithmetics?.forEach {
                            checkNotNull(obj.data!!.arithmetics!![it.key])
                            {
                                "modelInfo list is null"
                            }.forEach { modeInfo ->
                                list.add(modeInfo)
                            }
                        }
                    } else {
                        error("status code == $checkStatusCode , indicates there is no model config from server")
                    }
                    list
                }
            }
        },
        cacheTag = "biz_${businessId}"
    )
