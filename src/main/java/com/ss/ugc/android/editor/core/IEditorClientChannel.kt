package com.ss.ugc.android.editor.core

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * Answers the host screen gives the editor core.
 */
interface IEditorClientChannel {
    /** The preview scale a new overlay slot starts with; null for the default. */
    fun calculatePipPreviewScale(slot: NLETrackSlot): Float?
}
