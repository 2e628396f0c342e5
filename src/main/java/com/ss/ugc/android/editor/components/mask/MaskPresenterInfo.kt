package com.ss.ugc.android.editor.components.mask

/**
 * The clip on the preview (size, centre with y up, angle) and its mask (size relative to the
 * clip, centre in ±1 units and as a preview point, angle, feather, corner, invert, resource).
 */
data class MaskPresenterInfo(
    val videoWidth: Float,
    val videoHeight: Float,
    val videoCenterX: Float,
    val videoCenterY: Float,
    val videoRotate: Int,
    val maskWidth: Float,
    val maskHeight: Float,
    val maskCenterX: Float,
    val maskCenterY: Float,
    val maskCenterPointX: Float,
    val maskCenterPointY: Float,
    val maskRotate: Float,
    val maskFeather: Float,
    val maskRoundCorner: Float,
    val maskInvert: Boolean,
    val maskResPath: String
)
