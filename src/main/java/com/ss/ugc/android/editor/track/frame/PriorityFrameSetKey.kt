package com.ss.ugc.android.editor.track.frame

/**
 * Key made of a frame source path, a priority and a source size.
 *
 * @property path frame source path
 * @property priority priority of the frame set
 * @property sourceSize source size
 */
internal data class PriorityFrameSetKey(
    val path: String,
    val priority: Int,
    val sourceSize: Long
)
