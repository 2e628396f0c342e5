/*
 * Value key for one frame: path, timestamp and file modification time.
 */
package com.ss.ugc.android.editor.track.frame

data class CacheKey(
    val path: String,
    val timestamp: Int,
    val fileLastModifiedTime: Long
)
