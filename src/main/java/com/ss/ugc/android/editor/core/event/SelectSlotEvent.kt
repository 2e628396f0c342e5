package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * A slot to select (null: clear the selection); isFromCover when it comes from the cover editor,
 * the track style to show it in, and where (ms) to seek, when not at the slot start.
 */
data class SelectSlotEvent(
    val slot: NLETrackSlot?,
    val isFromCover: Boolean = false,
    val style: Int? = null,
    val seekPosition: Long? = null
)
