/*
 * Writes a downloaded effect archive into the disk cache registered for the directory holding the
 * effect's zipPath. It returns the stored file's path, or null when that directory or its cache is
 * missing.
 */
package com.ss.ugc.effectplatform.download

import belvanex.foundation.io.file.FileInputStream
import com.ss.ugc.effectplatform.cache.EffectCacheManager
import com.ss.ugc.effectplatform.cache.EffectDiskLruCache
import com.ss.ugc.effectplatform.cache.disklrucache.DiskLruCache
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.util.FileUtils

class EffectWriteDisk(val effect: Effect) :
    IWriteDisk {
    override fun execWrite(inputStream: FileInputStream, contentLength: Long, listener: DownloadListener?): String? {
        FileUtils.getParentDir(effect.zipPath)?.let {
            EffectCacheManager.getCache(it)?.also {
                it.run {
                    // Only the EffectDiskLruCache branch uses contentLength and the listener, and
                    // its result is returned unchanged. Other caches save the stream under a key
                    // built from the effect id, and then zipPath is returned.
                    if (this is EffectDiskLruCache) {
                        return this.writeEffectZip(
                            effect, inputStream, effect.file_url.uri, contentLength
                        ) { progress, max -> listener?.onProgress(progress, max) }
                    } else {
                        val cacheKey =
                            DiskLruCache.toDiskLruCacheKey(
                                "${effect.id}.zip"
                            )
                        save(cacheKey, inputStream)
                    }
                }
            } ?: return null
            return effect.zipPath
        }
        return null
    }

    companion object {
        private const val TAG = "EffectWriteDisk"
    }
}
