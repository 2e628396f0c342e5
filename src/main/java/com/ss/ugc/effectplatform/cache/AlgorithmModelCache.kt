package com.ss.ugc.effectplatform.cache

import belvanex.foundation.io.file.FileManager
import com.ss.ugc.effectplatform.model.LocalModelInfo
import com.ss.ugc.effectplatform.util.AlgorithmUtils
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
            .maxWithOrNull { a, b -> AlgorithmUtils.compareVersions(a.version, b.version) }
}
