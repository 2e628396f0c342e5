/*
 * Holds, for each business id, the model list the server decided on, and keeps single models
 * fetched by name; both live in the maps of one shared instance. requireDecidedConfig returns a
 * stored list or, when asked, fetches one under a lock. fetchModelList saves each usable reply to
 * the disk cache and falls back to the saved reply when the request or its parsing fails.
 * Single-model lookups ask the server and keep only successful replies. The instance is bound to
 * one EffectConfig and replaced when another is passed in.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.concurrent.lock.Lock
import belvanex.foundation.concurrent.lock.synchronized_
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.extension.convertToString
import com.ss.ugc.effectplatform.model.LoadedModelList
import com.ss.ugc.effectplatform.model.algorithm.ModelInfo
import com.ss.ugc.effectplatform.model.net.SingleModelResponse
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.NetworkUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Decides, once per business id, which models the server offers (the model list), and looks up
 * single models the list lacks. A list that can't be fetched falls back to the last one cached.
 */
class ModelConfigArbiter private constructor(private val effectConfig: EffectConfig) {

    private val lock = Lock()

    /**
     * Only non-null lists are stored, so a failed fetch is tried again on the next call.
     */
    private val decidedConfigs = ConcurrentHashMap<Int, LoadedModelList>()

    /**
     * Keyed by singleKey, e.g. business 3 and name "face" give "3/face".
     */
    private val singleModels = ConcurrentHashMap<String, ModelInfo>()

    /**
     * The decided model list; with [fetchIfMissing] it is fetched (blocking) when not decided yet.
     */
    fun requireDecidedConfig(businessId: Int, fetchIfMissing: Boolean = false): LoadedModelList? {
        // This fast path takes no lock; the concurrent map shows lists stored by other threads.
        decidedConfigs[businessId]?.let { return it }
        if (!fetchIfMissing) return null
        return lock.synchronized_ {
            // The map is checked again under the lock, so a caller that waited behind a fetch for
            // the same id reuses that list instead of making a second request.
            decidedConfigs[businessId] ?: fetchModelList(businessId)?.also { decidedConfigs[businessId] = it }
        }
    }

    /**
     * A single model fetched before; with [fetchIfMissing] it is fetched when not known yet.
     */
    fun requireSingleModelNonBlocking(businessId: Int, name: String, fetchIfMissing: Boolean): ModelInfo? =
        singleModels[singleKey(businessId, name)] ?: if (fetchIfMissing) requireSingleModel(businessId, name) else null

    /**
     * Asks the server for the newest model called [name] (blocking).
     */
    fun requireSingleModel(businessId: Int, name: String): ModelInfo? {
        val params = EffectRequestUtil.addCommonParams(effectConfig)
        params["name"] = name
        // An id of zero or below sends no busi_id.
        if (businessId > 0) params["busi_id"] = businessId.toString()
        val body = get(NetworkUtils.buildRequestUrl(params, effectConfig.host + SINGLE_MODEL_PATH)) ?: return null
        return try {
            val response = effectConfig.jsonConverter?.iJsonConverter?.convertJsonToObj(body, SingleModelResponse::class.java)
            // A reply that fails its status check or has no data gives null and is not kept; a
            // parse error is logged and also gives null.
            response?.takeIf { it.checkStatusCode() }?.data?.also { singleModels[singleKey(businessId, name)] = it }
        } catch (e: Exception) {
            Logger.e(TAG, "single model $name: bad reply", e)
            null
        }
    }

    private fun fetchModelList(businessId: Int): LoadedModelList? {
        val mappingConfig = DefaultModelsMappingConfig(effectConfig, businessId)
        val params = EffectRequestUtil.addCommonParams(effectConfig).apply { putAll(mappingConfig.params) }
        val url = NetworkUtils.buildRequestUrl(params, effectConfig.host + mappingConfig.relativeUrl)
        val cache = effectConfig.cache.get()
        get(url)?.let { body ->
            try {
                // The raw body is saved only after it converts to a non-null list.
                mappingConfig.convert(body)?.let { models ->
                    cache?.save(mappingConfig.cacheTag, body)
                    return LoadedModelList(models)
                }
            } catch (e: Exception) {
                Logger.e(TAG, "model list of $businessId: bad reply", e)
            }
        }
        // Reached when the GET or its parsing fails. The body last saved under the same cache tag
        // is converted instead, and any error there gives null.
        return try {
            cache?.takeIf { it.has(mappingConfig.cacheTag) }
                ?.let { mappingConfig.convert(it.queryToValue(mappingConfig.cacheTag)) }
                ?.let { LoadedModelList(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the body only for status 200. Other statuses, a missing network worker and thrown
     * errors are logged and give null.
     */
    private fun get(url: String): String? = try {
        val response = effectConfig.effectNetWorker.get()?.fetchFromNetwork(NetRequest(url, HTTPMethod.GET))
        if (response?.statusCode == 200) response.bodyStream.convertToString() else {
            Logger.e(TAG, "GET $url failed: ${response?.statusCode} ${response?.errorMsg}")
            null
        }
    } catch (e: Exception) {
        Logger.e(TAG, "GET $url failed", e)
        null
    }

    private fun singleKey(businessId: Int, name: String) = "$businessId/$name"

    companion object {
        private const val TAG = "ModelConfigArbiter"
        private const val SINGLE_MODEL_PATH = "/model/api/model"

        @Volatile
        private var sInstance: ModelConfigArbiter? = null

        /**
         * Throws until getInstance has been called once.
         */
        val instance: ModelConfigArbiter
            get() = sInstance ?: throw IllegalStateException("ModelConfigArbiter is not initialized")

        /**
         * The arbiter of [effectConfig]; a platform built with another config replaces it.
         */
        @Synchronized
        fun getInstance(effectConfig: EffectConfig): ModelConfigArbiter =
            sInstance?.takeIf { it.effectConfig === effectConfig }
                ?: ModelConfigArbiter(effectConfig).also { sInstance = it }
    }
}
