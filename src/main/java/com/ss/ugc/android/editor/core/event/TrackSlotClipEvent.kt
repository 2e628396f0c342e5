package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * A slot trimmed on the track panel: its start moved by [startDiff] and its new [duration] (µs).
 */
data class TrackSlotClipEvent(val slot: NLETrackSlot, val startDiff: Long, val duration: Long)
