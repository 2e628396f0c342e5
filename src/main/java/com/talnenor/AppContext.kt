/*
 * Keeps the Application in a process-wide singleton and resolves a cache directory from it; init
 * must be called first, or the cache getters yield null or an empty list.
 */
package com.talnenor

import android.annotation.SuppressLint
import android.app.Application

import java.io.File

@SuppressLint("StaticFieldLeak")
object AppContext {
    lateinit var context: Application

    fun init(context: Application) {
        AppContext.context = context
    }

    val videoFrameCacheFile: File?
        get() {
            if (!::context.isInitialized) return null
            var cacheFile = context.getExternalFilesDir("cache")
            if (cacheFile == null) {
                // The external files dir can be null, so this falls back to internal files
                // storage; the directory is created if absent.
                cacheFile = File(context.filesDir.absolutePath, "cache")
            }
            if (!cacheFile.exists()) cacheFile.mkdirs()
            return cacheFile
        }

    val allFileCache: List<File>
        get() {
            val result = ArrayList<File>()
            val frameCacheFile = videoFrameCacheFile
            frameCacheFile?.let { result.add(it) }
            return result
        }
}
