package com.ss.ugc.android.editor.core.api.params

/**
 * Changes to the selected slot's mask; null fields are left as they are.
 */
data class MaskParam(
    val maskCenterX: Float? = null,
    val maskCenterY: Float? = null,
    val maskWidth: Float? = null,
    val maskHeight: Float? = null,
    val maskRoundCorner: Float? = null,
    val maskRotate: Float? = null,
    val maskFeather: Float? = null,
    val invert: Boolean? = null,
    val isDone: Boolean? = null
)
