package com.ss.ugc.android.editor.core.event

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/**
 * A sticker picked on the preview (null: none); isFromCover when picked in the cover editor.
 */
data class SelectStickerEvent(val slot: NLETrackSlot?, val isFromCover: Boolean = false)
