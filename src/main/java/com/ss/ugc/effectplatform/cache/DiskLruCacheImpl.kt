package com.ss.ugc.effectplatform.cache

import belvanex.foundation.io.file.FileInputStream
import com.ss.ugc.effectplatform.cache.disklrucache.DiskLruCache

/**
 * A file cache in [cacheDir] whose entries are evicted least recently used first once they
 * take more than [maxSize] bytes.
 */
open class DiskLruCacheImpl(
    val cacheDir: String,
    maxSize: Long = DEFAULT_MAX_SIZE,
    private val fileCache: FileCacheImpl = FileCacheImpl(cacheDir)
) : ICache by fileCache {

    protected val diskLruCache = DiskLruCache(cacheDir, maxSize)

    /**
     * Records an entry that was written into [cacheDir] by other means (e.g. an unzipped folder).
     */
    fun addEntryToCache(key: String) {
        diskLruCache.put(key)
    }

    override fun save(key: String, value: String): Long =
        fileCache.save(key, value).also { diskLruCache.put(key) }

    override fun save(key: String, inputStream: FileInputStream): Long =
        fileCache.save(key, inputStream).also { diskLruCache.put(key) }

    override fun queryToValue(key: String): String {
        diskLruCache.touch(key)
        return fileCache.queryToValue(key)
    }

    override fun queryToStream(key: String): FileInputStream? {
        diskLruCache.touch(key)
        return fileCache.queryToStream(key)
    }

    override fun remove(key: String): Boolean {
        diskLruCache.remove(key)
        return fileCache.remove(key)
    }

    override fun clear() {
        diskLruCache.clear()
        fileCache.clear()
    }

    companion object {
        const val DEFAULT_MAX_SIZE = 1024L * 1024 * 1024
    }
}
