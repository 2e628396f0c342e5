package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.io.file.FileManager
import belvanex.foundation.task.IPipeLine
import com.ss.ugc.effectplatform.bridge.network.NetResponse
import com.ss.ugc.effectplatform.cache.DiskLruCacheImpl
import com.ss.ugc.effectplatform.download.ByteReadFileInputStream
import com.ss.ugc.effectplatform.util.FileUtils

/**
 * Writes the response body to [filePath] (reporting progress) and returns that path. When [md5]
 * is given the bytes must have it, otherwise the file is deleted and the job throws. The file is
 * recorded in [lruCache] when one is given.
 */
class FileWriterPipeLine(
    private val cacheDir: String,
    private val filePath: String,
    private val onProgress: (progress: Int, contentLength: Long) -> Unit,
    private val md5: String? = null,
    private val lruCache: DiskLruCacheImpl? = null
) : IPipeLine<NetResponse, String> {

    override fun doJob(param: NetResponse): String {
        FileManager.mkdir(cacheDir, true)
        val outputStream = FileManager.openFileOutputStream(filePath)
            ?: throw java.io.IOException("can't write $filePath")
        val inputStream = ByteReadFileInputStream(param.bodyStream)
        val fileMd5 = try {
            FileUtils.copyStreamAndGetMd5(inputStream, outputStream, param.contentLength, onProgress)
        } finally {
            FileManager.closeQuietly(inputStream)
        }
        if (!md5.isNullOrBlank() && !md5.equals(fileMd5, ignoreCase = true)) {
            FileUtils.delete(filePath)
            throw java.io.IOException("md5 of $filePath is $fileMd5, expected $md5")
        }
        lruCache?.let { cache -> FileManager.fileName(filePath)?.let { cache.addEntryToCache(it) } }
        return filePath
    }
}
