package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType

/**
 * A slot deleted, with the type of the track it was on.
 */
data class DeleteSlotEvent(val deletedSlot: NLETrackSlot?, val deleteTrackType: NLETrackType?)
