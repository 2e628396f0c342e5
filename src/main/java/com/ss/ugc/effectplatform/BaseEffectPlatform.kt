/*
 * Validates a configuration while any platform object is being constructed, so a bad config makes
 * construction throw IllegalArgumentException. Subclasses can override checkConfig to add their
 * own checks.
 */
package com.ss.ugc.effectplatform

import belvanex.foundation.io.file.FileManager

open class BaseEffectPlatform<T:BaseConfig> (config: T){

    init {
        checkConfig(config)
    }

    protected open fun checkConfig(config: T) {
        if (config == null) {
            throw IllegalArgumentException("Not set configuration")
        }
        if (config.getHost().isBlank()) {
            throw IllegalArgumentException("Not set host !!!")
        }
        // Only the context's JSON converter is checked here; its other members are not.
        if (config.getExecutionContext().jsonConverter == null) {
            throw IllegalArgumentException("Not set json convert")
        }
        if (config.getCacheDir().isBlank()) {
            throw IllegalArgumentException("Cache directory error")
        }
        val cacheDir = config.getCacheDir()
        val fileManager = FileManager
        // Creates the directory when missing and checks again, so a failed creation still throws
        // the same cache directory error.
        if (!fileManager.exists(cacheDir)) {
            fileManager.mkdir(cacheDir, true)
            if (!fileManager.exists(cacheDir)) {
                throw IllegalArgumentException("Cache directory error")
            }
        }
    }
}
