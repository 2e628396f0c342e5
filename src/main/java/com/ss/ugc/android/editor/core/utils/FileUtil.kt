package com.ss.ugc.android.editor.core.utils

import android.content.Context
import java.io.File
import java.util.Locale

object FileUtil {
    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    @JvmStatic
    fun stringForTime(timeMs: Int): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /**
     * Copies an asset to [target], making its folder; false when the asset can't be read.
     */
    @JvmStatic
    fun copyAssetFile(context: Context, asset: String, target: String): Boolean {
        return try {
            val out = File(target)
            out.parentFile?.mkdirs()
            context.assets.open(asset).use { input -> out.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: java.io.IOException) {
            DLog.e("FileUtil", "copyAssetFile $asset failed: $e")
            false
        }
    }
}
