package com.ss.ugc.android.editor.track

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * A play position in microseconds, handed to the panel by the player side.
 */
data class PlayPositionState(
    val position: Long,
    val isSeek: Boolean = false,
    val isPlaying: Boolean = false
)

/**
 * A seek the panel asks for: position in microseconds, scroll speeds in px/ms and timeline ms/ms.
 */
data class SeekInfo(
    val position: Long,
    val isPlaying: Boolean = false,
    val seekFlag: Int = 0,
    val speed: Float = 0f,
    val speedUrgent: Float = 0f,
    val isFromUser: Boolean = false
)

/**
 * The main track slot under the play head: its index (-1 for none) and the play time in
 * microseconds.
 */
data class CurrentSlotInfo(
    val index: Int,
    val slot: NLETrackSlot?,
    val playTime: Long
)
