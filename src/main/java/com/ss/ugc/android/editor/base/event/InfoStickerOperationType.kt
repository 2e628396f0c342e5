package com.ss.ugc.android.editor.base.event

/**
 * What was done to a sticker on the preview.
 */
enum class InfoStickerOperationType {
    DELETE
}

/** A sticker operation on the preview. */
data class InfoStickerOperationEvent(val operation: InfoStickerOperationType)
