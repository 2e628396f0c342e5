package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * A main-track slot moved from [fromIndex] to [toIndex].
 */
data class MainTrackSlotMoveEvent(val slot: NLETrackSlot?, val fromIndex: Int, val toIndex: Int)
