package com.volcengine.ckbase.utils

import android.content.Context
import java.io.File
import java.io.IOException

object FileUtils {

    /**
     * Creates the parent folders of destPath and overwrites it. False when srcPath is missing or
     * the copy fails.
     */
    fun copyFile(srcPath: String, destPath: String): Boolean {
        val src = File(srcPath)
        if (!src.isFile) {
            return false
        }
        return try {
            src.copyTo(File(destPath), overwrite = true)
            true
        } catch (e: IOException) {
            false
        }
    }

    fun deleteFile(path: String): Boolean {
        return File(path).delete()
    }

    /**
     * Copies one file out of the APK's assets. False when the asset is missing or the copy fails.
     */
    fun copyAssetFile(context: Context, assetPath: String, destPath: String): Boolean {
        return try {
            val dest = File(destPath)
            dest.parentFile?.mkdirs()
            context.assets.open(assetPath).use { input ->
                dest.outputStream().use { input.copyTo(it) }
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}
