/*
 * Lazily builds one effect platform config, hands it to AlgorithmResourceManager, and exposes that
 * manager's resource finder and effect fetcher. Both getters call init first, so whichever runs
 * first triggers initialization; after that, isInitialized() is true and the existing manager is
 * reused. The config stores models in the EFFECT_MANAGER_MODEL directory from
 * TemplateFilesManager. It uses EffectGsonConverter for JSON and EffectNetWorker for network
 * calls.
 */
package com.bytedance.ies.cutsame.effectfetcher

import android.content.Context
import android.os.Build
import com.bef.effectsdk.ResourceFinder
import com.bytedance.ies.talnenor.cut_android.BuildConfig
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import com.ss.android.dalrivio.DALRIVIO
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.algorithm.AlgorithmResourceManager
import com.ss.ugc.effectplatform.bridge.EffectFetcher
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.model.algorithm.FetchModelType
import com.renbetor.publish.R

object DownloadableModelSupportSingleton {
    /**
     * Passed as algorithmDir, so the manager reads and writes downloaded algorithm models under
     * this base directory.
     */
    private fun effectModelCacheDir(context: Context) =
        TemplateFilesManager.getBaseDir(
            context,
            TemplateFilesManager.Directory.EFFECT_MANAGER_MODEL
        )

    /**
     * Both getters lock the singleton object, so two threads calling them together cannot both see
     * the manager as uninitialized and build it twice.
     */
    @Synchronized
    fun getDownloadableResourceFinder(context: Context): ResourceFinder {
        init(context)
        // Valid only because init above has installed a config; the finder comes from the shared
        // manager, not from this object.
        val resourceFinder = AlgorithmResourceManager.getInstance().resourceFinder
        return resourceFinder
    }

    @Synchronized
    fun getEffectFetcher(context: Context): EffectFetcher {
        init(context)
        return AlgorithmResourceManager.getInstance().effectFetcher
    }

    /**
     * Builds a config only while the manager reports it is uninitialized, so repeat calls do
     * nothing and a context passed later never changes the config.
     */
    fun init(context: Context) {
        if (!AlgorithmResourceManager.isInitialized()) {
            // The API host comes from string resources, so it can differ per build without
            // touching this code.
            val effectHost = context.getString(R.string.effect_api_host)
            val config = EffectConfig.Builder()
                .jsonConverter(IJsonConverter(EffectGsonConverter))
                .appID("0")
                .accessKey(EffectLVConfig.EFFECT_LV_ACCESS_KEY)
                .deviceType(Build.MODEL)
                .hosts(effectHost)
                .sdkVersion(DALRIVIO.getEffectSDKVer())
                .exclusionPattern("")
                .algorithmDir(effectModelCacheDir(context))
                .effectNetWorker(EffectNetWorker)
                .appContext(context)
                .appVersion(EffectLVConfig.EFFECT_LV_VERSION)
                .channel(if (BuildConfig.DEBUG) "test" else "online")
                .deviceId("0")
                .platform("android")
                .region("cn")
                .modelFileEnv(EffectConfig.ModelFileEnv.ONLINE)
                .modelType(FetchModelType.ORIGIN)
                .build()
            AlgorithmResourceManager.initialize(config)
        }
    }
}
