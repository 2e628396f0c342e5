/*
 * Serialises each pipeline value to JSON and stores it under the fixed `cacheKey` in `cacheDir`,
 * then passes the value on unchanged.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import belvanex.foundation.task.IPipeLine
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import kotlin.reflect.KClass

class CacheWriterPipeLine<T : Any>(
    private val jsonConverter: IJsonConverter?,
    private val cls: KClass<T>,
    private val cacheDir: String,
    private val cacheKey: String
) : IPipeLine<T, T> {
    /**
     * The old file is deleted before writing, so a failed conversion leaves no file rather than a
     * stale one. A null converter also writes nothing. Any `Exception` is only logged, and nothing
     * is logged when its message is null, so `param` is returned whether or not the cache was
     * written.
     */
    override fun doJob(param: T): T {
        try {
            val cacheFile = cacheDir + FileManager.separator + cacheKey
            if (FileManager.exists(cacheFile)) {
                FileManager.remove(cacheFile)
            }
            if (!FileManager.exists(cacheDir)) {
                FileManager.mkdir(cacheDir, true)
            }
            jsonConverter?.convertObjectToJson(param, cls)?.let {
                FileManager.writeFile(cacheFile, it, true)
            }
        } catch (e: Exception) {
            e.message?.let {
                Logger.e(TAG, it)
            }
        }
        return param
    }

    companion object {
        const val TAG = "CacheWriterPipeLine"
    }
}
