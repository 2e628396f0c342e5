package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * A slot to select (null: clear the selection); isFromCover when it comes from the cover editor,
 * the track style to show it in (0: just split, 1: clip handles, the default, 2: line, 3: none),
 * and where (ms) to seek, when not at the slot start.
 */
data class SelectSlotEvent(
    val slot: NLETrackSlot?,
    val isFromCover: Boolean = false,
    val style: Int? = 1,
    val seekPosition: Long? = null
)
