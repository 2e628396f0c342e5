/*
 * Reads a JSON cache file from `cacheDir` and turns it into an object of type `cls`, as one step
 * in a pipeline.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import belvanex.foundation.task.IPipeLine
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import kotlin.reflect.KClass

class CacheReaderPipeLine<T : Any>(
    private val jsonConverter: IJsonConverter?,
    private val cls: KClass<T>,
    private val cacheDir: String
) : IPipeLine<String, T> {

    /**
     * `param` is the file name relative to `cacheDir`. The same `RuntimeException` is thrown when
     * the file is missing, cannot be read, has no converter, or fails conversion, so callers
     * cannot tell these cases apart.
     */
    override fun doJob(param: String): T {
        val cacheFile = cacheDir + FileManager.separator + param

        if (FileManager.exists(cacheFile).not()) {
            Logger.e(TAG, "cache file not exist")
            throw RuntimeException("Invalid effect list cache !!!")
        }
        FileManager.readFile(cacheFile)?.let {
            jsonConverter?.convertJsonToObject(it, cls)
        }?.let {
            return it
        }
        Logger.e(TAG, "convertJsonToObject failed")
        throw RuntimeException("Invalid effect list cache !!!")
    }

    companion object {
        const val TAG = "CacheReaderPipeLine"
    }
}
