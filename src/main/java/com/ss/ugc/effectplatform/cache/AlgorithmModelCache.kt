package com.ss.ugc.effectplatform.cache

import belvanex.foundation.io.file.FileManager
import com.ss.ugc.effectplatform.model.LocalModelInfo
import com.ss.ugc.effectplatform.util.ModelNameProcessor

/**
 * The cache of downloaded models; each entry is named by
 * [ModelNameProcessor.getFullNameFromModelInfo].
 */
class AlgorithmModelCache(cacheDir: String, maxSize: Long = DEFAULT_MAX_SIZE) : DiskLruCacheImpl(cacheDir, maxSize) {

    /**
     * The newest cached model called [name], or null if none is cached.
     */
    fun getLocalModelInfoByName(name: String): LocalModelInfo? =
        diskLruCache.keys()
            .filter { ModelNameProcessor.getNameOfModel(it) == name && has(it) }
            .map { key ->
                LocalModelInfo(
                    name,
                    ModelNameProcessor.getVersionOfModel(key),
                    ModelNameProcessor.getSizeOfModel(key),
                    ModelNameProcessor.getMd5OfModel(key),
                    cacheDir + FileManager.separator + key
                )
            }
            .maxWithOrNull { a, b -> compareVersions(a.version, b.version) }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = (x.getOrNull(i)?.toLongOrNull() ?: 0L).compareTo(y.getOrNull(i)?.toLongOrNull() ?: 0L)
            if (c != 0) return c
        }
        return 0
    }
}
