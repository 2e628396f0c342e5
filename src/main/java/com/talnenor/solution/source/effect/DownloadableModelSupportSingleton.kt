/*
 * Builds an effect configuration, uses it to set up the shared AlgorithmResourceManager, and then
 * hands out that manager's EffectFetcher. getEffectFetcher calls init before reading the fetcher,
 * so callers need no separate setup step. init does nothing once the manager reports it is
 * initialized. A later call with a different host or model path therefore leaves the first
 * configuration in place.
 */
package com.talnenor.solution.source.effect

import android.content.Context
import android.os.Build

import com.bytedance.ies.talnenor.cut_android.BuildConfig
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import com.talnenor.solution.EffectFetcherConfig
import com.ss.android.dalrivio.DALRIVIO
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.algorithm.AlgorithmResourceManager
import com.ss.ugc.effectplatform.bridge.EffectFetcher
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.model.algorithm.FetchModelType

object DownloadableModelSupportSingleton {
    /**
     * The lock on this object makes concurrent calls through here run init one at a time, so only
     * one of them can pass the isInitialized check; init itself takes no lock.
     */
    @Synchronized
    fun getEffectFetcher(
            context: Context,
            effectFetcherConfig: EffectFetcherConfig
    ): EffectFetcher {
        init(context, effectFetcherConfig)
        return AlgorithmResourceManager.getInstance().effectFetcher
    }

    fun init(context: Context, effectFetcherConfig: EffectFetcherConfig) {
        if (!AlgorithmResourceManager.isInitialized()) {
            // Most builder values are fixed. Only the context, the hosts and the model directory
            // come from the arguments. The channel follows the build type: debug builds send
            // "test" and other builds send "online".
            val effectConfig = EffectConfig.Builder()
                    .jsonConverter(IJsonConverter((EffectGsonConverter)))
                    .appID("0")
                    .accessKey("YOUR_ACCESS_KEY")
                    .appVersion("4.6.0")
                    .appContext(context)
                    .sdkVersion(DALRIVIO.getEffectSDKVer())
                    .deviceType(Build.MODEL)
                    .channel(
                            if (BuildConfig.DEBUG) DownloadableModelSupportSingleton.TEST
                            else DownloadableModelSupportSingleton.ONLINE
                    )
                    .deviceId("0")
                    .platform("android")
                    .region("cn")
                    .exclusionPattern("")
                    .modelFileEnv(EffectConfig.ModelFileEnv.ONLINE)
                    .modelType(FetchModelType.ORIGIN)
                    .effectNetWorker(
                            EffectNetWorkerClient()
                    )
                    .hosts(effectFetcherConfig.host)
                    .algorithmDir(TemplateFilesManager.getBaseDir(context, TemplateFilesManager.Directory.EFFECT_MANAGER_MODEL))
                    .algorithmDir(effectFetcherConfig.modelPath)
                    .build()
            // Only runs when the manager is still uninitialized, so the fetcher returned by
            // getEffectFetcher comes from this configuration.
            AlgorithmResourceManager.initialize(effectConfig) // 初始化AlgorithmResourceManager
        }
    }

    private const val ONLINE = "online"
    private const val TEST = "test"
}
