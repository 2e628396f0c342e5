package com.ss.ugc.effectplatform.repository

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.cache.AlgorithmModelCache
import com.ss.ugc.effectplatform.cache.EffectCacheManager

/**
 * The model settings of the process, taken from the platform's config; its model folder gets an
 * [AlgorithmModelCache].
 */
class AlgorithmRepository private constructor(val config: EffectConfig) {

    init {
        if (EffectCacheManager.getCache(config.algorithmDir) !is AlgorithmModelCache) {
            EffectCacheManager.addCache(config.algorithmDir, AlgorithmModelCache(config.algorithmDir))
        }
    }

    companion object {
        @Volatile
        private var sInstance: AlgorithmRepository? = null

        val instance: AlgorithmRepository
            get() = sInstance ?: throw IllegalStateException("AlgorithmRepository is not initialized")

        fun isInitialized(): Boolean = sInstance != null

        /**
         * A platform built with another config replaces the settings.
         */
        @Synchronized
        fun initialize(config: EffectConfig) {
            if (sInstance?.config !== config) {
                sInstance = AlgorithmRepository(config)
            }
        }
    }
}
