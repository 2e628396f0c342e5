package com.ss.ugc.android.editor.core.publicUtils

import android.graphics.BitmapFactory
import com.ss.android.dalrivio.VEUtils

object MediaUtil {
    private val IMAGE_SUFFIXES = listOf(".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif", ".heic")

    /** A picture by its name, or, failing that, by what the bitmap decoder reads from it. */
    @JvmStatic
    fun isImage(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        if (IMAGE_SUFFIXES.any { path.lowercase().endsWith(it) }) return true
        return imageSize(path) != null
    }

    /** Size of a picture; null when the file is not one. */
    @JvmStatic
    fun imageSize(path: String): Pair<Int, Int>? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return if (options.outWidth > 0 && options.outHeight > 0) options.outWidth to options.outHeight else null
    }

    /** What the video SDK reads from a video; all zero when it reads nothing. */
    @JvmStatic
    fun getRealVideoMetaDataInfo(path: String): VideoMetaDataInfo {
        val info = VEUtils.getVideoFileInfo(path) ?: return VideoMetaDataInfo(path)
        return VideoMetaDataInfo(path, info.width, info.height, info.rotation, info.duration)
    }

    /** The first audio track of a file (duration ms), or null without one. */
    @JvmStatic
    fun getAudioFileInfo(path: String): VEUtils.VEAudioFileInfo? =
        VEUtils.getAudioFileInfoForAllTracks(path).firstOrNull()
}
