package com.ss.ugc.effectplatform.algorithm

import com.bef.effectsdk.ResourceFinder
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.EffectPlatform
import com.ss.ugc.effectplatform.bridge.EffectFetcher
import com.ss.ugc.effectplatform.cache.AlgorithmModelCache
import com.ss.ugc.effectplatform.cache.EffectCacheManager
import com.ss.ugc.effectplatform.util.ModelNameProcessor

/**
 * The process's effect platform for algorithm models: [effectFetcher] downloads effects and the
 * models they need, [resourceFinder] tells the effect SDK where a downloaded model is.
 */
class AlgorithmResourceManager private constructor(config: EffectConfig) {

    private val effectPlatform = EffectPlatform(config)

    val effectFetcher: EffectFetcher
        get() = effectPlatform

    /**
     * Finds the newest downloaded model with the name's model name (version and size ignored).
     */
    val resourceFinder: ResourceFinder = ResourceFinder { name ->
        (EffectCacheManager.getCache(config.algorithmDir) as? AlgorithmModelCache)
            ?.getLocalModelInfoByName(ModelNameProcessor.getNameOfModel(name))
            ?.filePath
    }

    companion object {
        @Volatile
        private var instance: AlgorithmResourceManager? = null

        fun isInitialized(): Boolean = instance != null

        /**
         * Only the first call builds the manager; later calls keep it.
         */
        @Synchronized
        fun initialize(config: EffectConfig) {
            if (instance == null) {
                instance = AlgorithmResourceManager(config)
            }
        }

        fun getInstance(): AlgorithmResourceManager =
            instance ?: throw IllegalStateException("AlgorithmResourceManager is not initialized")
    }
}
