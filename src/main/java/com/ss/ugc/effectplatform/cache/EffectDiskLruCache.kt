package com.ss.ugc.effectplatform.cache

import belvanex.foundation.io.file.FileInputStream
import belvanex.foundation.io.file.FileManager
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.util.FileUtils

/**
 * The cache of downloaded effects.
 */
class EffectDiskLruCache(cacheDir: String, maxSize: Long = DEFAULT_MAX_SIZE) : DiskLruCacheImpl(cacheDir, maxSize) {

    /**
     * Writes the effect's zip to its zipPath and returns that path. When [uri] is given it must be
     * the md5 of the bytes, otherwise the zip is deleted and null returned.
     */
    fun writeEffectZip(
        effect: Effect,
        inputStream: FileInputStream,
        uri: String?,
        contentLength: Long,
        onProgress: (progress: Int, contentLength: Long) -> Unit
    ): String? {
        val outputStream = FileManager.openFileOutputStream(effect.zipPath) ?: return null
        val md5 = FileUtils.copyStreamAndGetMd5(inputStream, outputStream, contentLength, onProgress)
        if (!uri.isNullOrBlank() && !uri.equals(md5, ignoreCase = true)) {
            FileUtils.delete(effect.zipPath)
            return null
        }
        FileManager.fileName(effect.zipPath)?.let { addEntryToCache(it) }
        return effect.zipPath
    }
}
