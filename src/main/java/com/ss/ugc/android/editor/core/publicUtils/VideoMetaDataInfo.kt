package com.ss.ugc.android.editor.core.publicUtils

/**
 * Size, rotation (degrees) and duration (ms) of a media file.
 */
data class VideoMetaDataInfo(
    val path: String,
    val width: Int = 0,
    val height: Int = 0,
    val rotation: Int = 0,
    val duration: Int = 0
)
