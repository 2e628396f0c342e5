package com.ss.ugc.android.editor.base.event

/**
 * What was done to a text on the preview.
 */
enum class TextOperationType {
    DELETE_TEXT_STICKER,
    DELETE_TEXT_TEMPLATE
}

/** A text operation on the preview. */
data class TextOperationEvent(val operation: TextOperationType)
