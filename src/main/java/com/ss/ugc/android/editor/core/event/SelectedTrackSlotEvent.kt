package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * The track and slot now selected; both null when nothing is.
 */
data class SelectedTrackSlotEvent(val nleTrack: NLETrack?, val nleTrackSlot: NLETrackSlot?)
