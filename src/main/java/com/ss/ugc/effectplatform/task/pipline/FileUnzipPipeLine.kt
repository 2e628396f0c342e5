/*
 * Pipeline step that takes a zip file path, extracts it into a fixed directory, deletes the
 * archive and, when a cache is set, records the directory's file name as a disk LRU cache entry,
 * then returns that directory path.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.io.file.FileManager
import belvanex.foundation.task.IPipeLine

import com.ss.ugc.effectplatform.cache.DiskLruCacheImpl
import com.ss.ugc.effectplatform.cache.disklrucache.DiskLruCache
import com.ss.ugc.effectplatform.exception.UnzipException
import com.ss.ugc.effectplatform.util.FileUtils

class FileUnzipPipeLine(private val unzipDir: String, var lruCache: DiskLruCacheImpl? = null) : IPipeLine<String, String> {
    override fun doJob(param: String): String {
        // unzip to the unzipDir
        if (!FileUtils.unzip(param, unzipDir)) {
            // Throwing here skips both deletion and caching, so a failed archive stays on disk.
            throw UnzipException("unzip file failed!")
        }
        // delete the zip file
        FileUtils.delete(param)
        // put to cache
        lruCache?.let { cache ->
            FileManager.fileName(unzipDir)?.let { cache.addEntryToCache(DiskLruCache.toDiskLruCacheKey(it)) }
        }

        return unzipDir
    }
}
