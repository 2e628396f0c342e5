package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * A slot dragged on the track panel from one track to another (or inserted as a new track).
 */
data class TrackSlotMoveEvent(
    val nleTrackSlot: NLETrackSlot,
    val fromTrackIndex: Int,
    val toTrackIndex: Int,
    val newStart: Long,
    val curPosition: Long,
    val newDuration: Long = 0L,
    val isInsert: Boolean = false
)
