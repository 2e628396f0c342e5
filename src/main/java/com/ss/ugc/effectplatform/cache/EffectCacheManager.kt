/*
 * Maps each cache directory to the cache registered for it, shared across the process and safe to
 * use from several threads.
 */
package com.ss.ugc.effectplatform.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * The cache in use for each cache directory.
 */
object EffectCacheManager {
    private val caches = ConcurrentHashMap<String, ICache>()

    fun getCache(cacheDir: String): ICache? = caches[normalize(cacheDir)]

    fun addCache(cacheDir: String, cache: ICache) {
        caches[normalize(cacheDir)] = cache
    }

    /**
     * Drops trailing slashes, so "a/b/" and "a/b" find the same cache.
     */
    private fun normalize(dir: String) = dir.trimEnd('/')
}
