package com.ss.ugc.android.editor.core.api.params

/**
 * How picked media is imported: where (start in µs on a sub track, insertIndex on the main track),
 * how long a picture lasts (imageDuration, ms), whether the main track is muted, and what happens
 * after (select the first new slot, or it came from a freeze frame).
 */
data class ImportParam(
    val start: Long? = null,
    val imageDuration: Long? = null,
    val insertIndex: Int? = null,
    val mute: Boolean? = null,
    val shouldSelect: Boolean = false,
    val isFreezeTrigger: Boolean = false
) {
    val startTime: Long? get() = start
    val lastTime: Long? get() = imageDuration
    val isAllMute: Boolean? get() = mute
}
