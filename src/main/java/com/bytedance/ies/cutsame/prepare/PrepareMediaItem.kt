package com.bytedance.ies.cutsame.prepare

/**
 * One picked media file to prepare for a template slot. After prepare, process tells whether a
 * new file was written, path then being that file.
 */
data class PrepareMediaItem(
    val materialId: String,
    var path: String,
    val isVideo: Boolean,
    val sourceStartTime: Long,
    val duration: Long,
    var process: Boolean = false
)

data class PrepareFailureMessage(val index: Int, val failMessage: String)
