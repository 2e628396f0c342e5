package com.bytedance.ies.talnenor.util

import android.content.Context
import com.ss.android.dalrivio.VEUtils

/**
 * Size (pixels), rotation (degrees) and duration (ms) of a video file; all 0 when unreadable.
 */
data class VideoMetaDataInfo(
    val width: Int = 0,
    val height: Int = 0,
    val rotation: Int = 0,
    val duration: Int = 0
)

object MediaUtil {
    fun getRealVideoMetaDataInfo(context: Context, path: String): VideoMetaDataInfo {
        val info = VEUtils.getVideoFileInfo(path) ?: return VideoMetaDataInfo()
        return VideoMetaDataInfo(info.width, info.height, info.rotation, info.duration)
    }
}
