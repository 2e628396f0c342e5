/*
 * Fetches and downloads third-party effects through the shared EffectConfig. An info fetch builds
 * a GET url from the common parameters plus the caller's extras. It wraps the config in an
 * ExecutionContext and commits a BaseUrlFetcherTask that carries the response model class and a
 * task id, with the listener registered under that id. Downloads commit either one
 * DownloadEffectTask or a DagTask over a list. A separate check reports whether an effect's files
 * are present on disk.
 */
package com.ss.ugc.effectplatform.repository

import belvanex.foundation.concurrent.clock.DefaultClock
import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.UseComplexDiff
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.protocol.StdEffect
import com.ss.ugc.effectplatform.task.dag.BaseUrlFetcherTask
import com.ss.ugc.effectplatform.task.dag.DagTask
import com.ss.ugc.effectplatform.task.dag.DownloadEffectTask
import com.ss.ugc.effectplatform.task.pipline.DownloadListener
import com.ss.ugc.effectplatform.task.pipline.FileDownloadManager
import com.ss.ugc.effectplatform.util.EffectRequestUtil
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.NetworkUtils
import com.ss.ugc.effectplatform.util.TaskUtil
import com.ss.ugc.effectplatform.util.checkEffectChildrenFile
import kotlin.reflect.KClass

class ThirdPartyEffectRepository(private val effectConfig: EffectConfig) {
    fun <T : Any> fetchThirdPartyEffectInfo(
        urlPath: String,
        extraRequestParams: Map<String, String>?,
        responseModel: KClass<T>,
        listener: IEffectPlatformBaseListener<T>?
    ) {
        val uuid = TaskUtil.generateTaskId()
        listener?.let { effectConfig.callbackManager.putEffectPlatformBaseListener(uuid, it) }

        // Extras are merged after the common parameters, so an extra with the same key replaces
        // the common value; a null or empty map adds nothing.
        val requestParams = EffectRequestUtil.addCommonParams(effectConfig)
        if (extraRequestParams != null && extraRequestParams.isNotEmpty()) {
            requestParams.putAll(extraRequestParams)
        }
        // The base is host followed by urlPath, and NetworkUtils builds the final url from that
        // base and requestParams.
        val requestUrl = NetworkUtils.buildRequestUrl(requestParams, effectConfig.host + urlPath)

        val request = NetRequest(requestUrl, HTTPMethod.GET)
        // Each getter reads effectConfig on every access, so the context reflects the config's
        // current values rather than values captured here.
        val executionContext = object : ExecutionContext {
            override val appContext get() = effectConfig.appContext
            override val effectNetWorker get() = effectConfig.effectNetWorker
            override val jsonConverter get() = effectConfig.jsonConverter
            override val taskManager get() = effectConfig.taskManager!!
            override val fileDownloadManager get() = FileDownloadManager
            override val callbackManager get() = effectConfig.callbackManager
        }
        effectConfig.taskManager?.commit(
            BaseUrlFetcherTask(executionContext, effectConfig.retryCount, request, responseModel, uuid)
        )
    }

    /**
     * No task id or callback registration is made here; progress reaches only the optional
     * downloadListener passed into the task.
     */
    fun downloadThirdPartyEffect(
        effect: StdEffect,
        downloadListener: DownloadListener? = null
    ) {
        effectConfig.taskManager?.commit(
            DownloadEffectTask(effectConfig, effect, listener = downloadListener)
        )
    }

    fun downloadThirdPartyEffectList(
        effectList: List<StdEffect>,
        listener: IEffectPlatformBaseListener<List<StdEffect>>? = null
    ) {
        // Without a task manager the method returns early, and the listener is never called.
        val dagTaskBuilder = DagTask.Builder(effectConfig.taskManager ?: return)
        effectList.forEach {
            dagTaskBuilder.add(DownloadEffectTask(effectConfig, it))
        }
        // Both callbacks report the whole input list rather than per-effect results, and a failure
        // value from onFail is wrapped in ExceptionResult.
        dagTaskBuilder.onSuccess {
            listener?.onSuccess(effectList)
        }.onFail {
            listener?.onFail(effectList, ExceptionResult(it))
        }
        effectConfig.taskManager?.commit(dagTaskBuilder.build())
    }

    fun isThirdPartyEffectDownloaded(effect: StdEffect): Boolean {
        // When filePath is blank, a path under effectDir is set on the effect before its existence
        // is checked.
        if (effect.filePath.isBlank()) {
            EffectUtils.setEffectPath(effectConfig.effectDir, effect)
        }
        var result = FileManager.exists(effect.filePath)
        // The deeper child-file check runs only when complex diff is enabled and the top-level
        // path exists. Its result replaces the existence result, and its duration is logged in
        // milliseconds.
        if (UseComplexDiff.enableComplexDiff && result) {
            val t0 = DefaultClock.currentTimeMillis
            result = checkEffectChildrenFile(effect.filePath)
            val t1 = DefaultClock.currentTimeMillis
            Logger.d(
                "checkEffect",
                "checkEffectChildrenFile effect: ${effect.id}, name: ${effect.name}, result: $result, time cost: ${t1 - t0}"
            )
        }

        return result
    }
}
