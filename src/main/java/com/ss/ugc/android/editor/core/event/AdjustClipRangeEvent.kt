package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.api.CommitLevel

/**
 * A clip of a sticker slot handed to the sticker editor: start shift and new duration in µs.
 */
data class AdjustClipRangeEvent(
    val slot: NLETrackSlot,
    val startTimeDiff: Long,
    val duration: Long,
    val commitLevel: CommitLevel
)
