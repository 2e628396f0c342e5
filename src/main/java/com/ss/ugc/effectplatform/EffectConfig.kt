package com.ss.ugc.effectplatform

import android.content.Context
import belvanex.foundation.concurrent.SharedReference
import belvanex.foundation.concurrent.executor.AsyncExecutor
import belvanex.foundation.io.file.FileManager
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.cache.EffectCacheManager
import com.ss.ugc.effectplatform.cache.EffectDiskLruCache
import com.ss.ugc.effectplatform.cache.ICache
import com.ss.ugc.effectplatform.listener.CallbackManager
import com.ss.ugc.effectplatform.model.algorithm.FetchModelType
import com.ss.ugc.effectplatform.monitor.IMonitorReport
import com.ss.ugc.effectplatform.task.TaskManager

/**
 * Everything the effect platform needs: the server (host + apiAddress), who asks (the common
 * request parameters), where effects and models are kept, and the network client, JSON converter
 * and task manager it works with.
 */
open class EffectConfig(builder: Builder) {

    /**
     * Which model files the server hands out; sent as the ordinal.
     */
    enum class ModelFileEnv {
        ONLINE,
        TEST
    }

    val host: String = builder.host
    val apiAddress: String = builder.apiAddress
    val appID: String? = builder.appID
    val accessKey: String? = builder.accessKey
    val appVersion: String? = builder.appVersion
    val sdkVersion: String? = builder.sdkVersion
    val channel: String? = builder.channel
    val platform: String? = builder.platform
    val deviceId: String? = builder.deviceId
    val deviceType: String? = builder.deviceType
    val region: String? = builder.region
    val testStatus: String? = builder.testStatus
    val appContext: Any? = builder.appContext
    val jsonConverter: IJsonConverter? = builder.jsonConverter
    val effectNetWorker: SharedReference<INetworkClient> = SharedReference(builder.effectNetWorker)
    val retryCount: Int = builder.retryCount
    val requestStrategy: Int = builder.requestStrategy
    val verifySignature: Boolean = builder.verifySignature
    val exclusionPattern: String? = builder.exclusionPattern
    val modelFileEnv: ModelFileEnv? = builder.modelFileEnv
    val modelType: FetchModelType = builder.modelType
    val monitorReport: SharedReference<IMonitorReport> = SharedReference(builder.monitorReport)
    val callbackManager: CallbackManager = CallbackManager()
    val taskManager: TaskManager? = TaskManager(AsyncExecutor())

    /**
     * Downloaded effects: "effect" in the app's files folder, or beside the model folder when
     * there is no Android context.
     */
    val effectDir: String = builder.effectDir
        ?: (appContext as? Context)?.filesDir?.let { it.path + FileManager.separator + "effect" }
        ?: builder.algorithmDir.trimEnd('/') + "_effect"

    /**
     * Downloaded models: as set, else "model" beside [effectDir].
     */
    val algorithmDir: String = builder.algorithmDir.ifBlank { effectDir.trimEnd('/') + "_model" }

    /**
     * The effect cache, shared by every config with the same [effectDir].
     */
    val cache: SharedReference<ICache> = SharedReference(
        EffectCacheManager.getCache(effectDir)
            ?: EffectDiskLruCache(effectDir).also { EffectCacheManager.addCache(effectDir, it) }
    )

    open class Builder {
        internal var host: String = ""
        internal var apiAddress: String = "/effect/api"
        internal var appID: String? = null
        internal var accessKey: String? = null
        internal var appVersion: String? = null
        internal var sdkVersion: String? = null
        internal var channel: String? = null
        internal var platform: String? = null
        internal var deviceId: String? = null
        internal var deviceType: String? = null
        internal var region: String? = null
        internal var testStatus: String? = null
        internal var appContext: Any? = null
        internal var jsonConverter: IJsonConverter? = null
        internal var effectNetWorker: INetworkClient? = null
        internal var retryCount: Int = 3
        internal var requestStrategy: Int = 0
        internal var verifySignature: Boolean = false
        internal var exclusionPattern: String? = null
        internal var modelFileEnv: ModelFileEnv? = null
        internal var modelType: FetchModelType = FetchModelType.ORIGIN
        internal var algorithmDir: String = ""
        internal var effectDir: String? = null
        internal var monitorReport: IMonitorReport? = null

        fun hosts(host: String) = apply { this.host = host.trimEnd('/') }
        fun appID(appID: String) = apply { this.appID = appID }
        fun accessKey(accessKey: String) = apply { this.accessKey = accessKey }
        fun appVersion(appVersion: String) = apply { this.appVersion = appVersion }
        fun sdkVersion(sdkVersion: String) = apply { this.sdkVersion = sdkVersion }
        fun channel(channel: String) = apply { this.channel = channel }
        fun platform(platform: String) = apply { this.platform = platform }
        fun deviceId(deviceId: String) = apply { this.deviceId = deviceId }
        fun deviceType(deviceType: String) = apply { this.deviceType = deviceType }
        fun region(region: String) = apply { this.region = region }
        fun appContext(appContext: Any?) = apply { this.appContext = appContext }
        fun jsonConverter(jsonConverter: IJsonConverter) = apply { this.jsonConverter = jsonConverter }
        fun effectNetWorker(effectNetWorker: INetworkClient) = apply { this.effectNetWorker = effectNetWorker }
        fun exclusionPattern(exclusionPattern: String) = apply { this.exclusionPattern = exclusionPattern }
        fun modelFileEnv(modelFileEnv: ModelFileEnv) = apply { this.modelFileEnv = modelFileEnv }
        fun modelType(modelType: FetchModelType) = apply { this.modelType = modelType }
        fun algorithmDir(algorithmDir: String) = apply { this.algorithmDir = algorithmDir }
        fun effectDir(effectDir: String) = apply { this.effectDir = effectDir }
        fun monitorReport(monitorReport: IMonitorReport) = apply { this.monitorReport = monitorReport }

        open fun build(): EffectConfig = EffectConfig(this)
    }
}
