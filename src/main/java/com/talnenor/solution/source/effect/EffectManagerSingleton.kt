/*
 * Keeps one EffectPlatform per effect host, built on first request and reused after that. Each
 * platform stores effects under the template files' effect-manager directory and models under the
 * config's local model path.
 */
package com.talnenor.solution.source.effect

import android.content.Context
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import com.talnenor.solution.EffectFetcherConfig
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.EffectPlatform
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter

/**
 * One effect platform per effect host, its effects kept in the template files' effect folder.
 */
object EffectManagerSingleton {
    /**
     * Keyed by host only, so a later config with the same host but another model path gets the
     * platform that was built first.
     */
    private val managers = HashMap<String, EffectPlatform>()

    /**
     * Synchronized on the object, so callers racing for a new host build only one platform.
     */
    @Synchronized
    fun getEffectManager(context: Context, effectFetcherConfig: EffectFetcherConfig): EffectPlatform =
        managers.getOrPut(effectFetcherConfig.host) {
            EffectPlatform(
                EffectConfig.Builder()
                    .hosts(effectFetcherConfig.host)
                    .appContext(context.applicationContext)
                    .jsonConverter(IJsonConverter(EffectGsonConverter))
                    .effectNetWorker(EffectNetWorkerClient())
                    .platform("android")
                    .effectDir(TemplateFilesManager.getBaseDir(context, TemplateFilesManager.Directory.EFFECT_MANAGER))
                    .algorithmDir(effectFetcherConfig.localModelPath)
                    .build()
            )
        }
}
