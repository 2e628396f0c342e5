package com.ss.ugc.effectplatform

import com.ss.ugc.effectplatform.bridge.EffectFetcher
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.model.protocol.StdEffect
import com.ss.ugc.effectplatform.repository.AlgorithmRepository
import com.ss.ugc.effectplatform.repository.ThirdPartyEffectRepository
import com.ss.ugc.effectplatform.task.ModelConfigArbiter
import com.ss.ugc.effectplatform.task.pipline.DownloadListener
import kotlin.reflect.KClass

/**
 * What apps call: fetch effect info from the effect server, download effects (and the models
 * they need) and tell whether one is ready.
 */
class EffectPlatform(val effectConfig: EffectConfig) : EffectFetcher {

    private val thirdPartyEffectRepository = ThirdPartyEffectRepository(effectConfig)

    init {
        AlgorithmRepository.initialize(effectConfig)
        ModelConfigArbiter.getInstance(effectConfig)
    }

    /**
     * GET host + [urlPath] with the common parameters and [extraRequestParams]; the reply is
     * parsed as [responseModel] and handed to [listener] on the main thread.
     */
    fun <T : Any> fetchThirdPartyEffectInfo(
        urlPath: String,
        extraRequestParams: Map<String, String>?,
        responseModel: KClass<T>,
        listener: IEffectPlatformBaseListener<T>?
    ) = thirdPartyEffectRepository.fetchThirdPartyEffectInfo(urlPath, extraRequestParams, responseModel, listener)

    fun downloadThirdPartyEffect(effect: StdEffect, downloadListener: DownloadListener?) =
        thirdPartyEffectRepository.downloadThirdPartyEffect(effect, downloadListener)

    fun isThirdPartyEffectReady(effect: StdEffect): Boolean =
        thirdPartyEffectRepository.isThirdPartyEffectDownloaded(effect)
}
