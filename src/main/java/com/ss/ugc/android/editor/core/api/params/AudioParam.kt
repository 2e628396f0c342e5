package com.ss.ugc.android.editor.core.api.params

/**
 * An audio file to add: times in µs (endTime 0 means the file's length); a sound effect or a
 * recording by its flag.
 */
data class AudioParam(
    val title: String,
    val path: String,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val isEffect: Boolean = false,
    val needExport: Boolean = false,
    val isRecord: Boolean = false
)
