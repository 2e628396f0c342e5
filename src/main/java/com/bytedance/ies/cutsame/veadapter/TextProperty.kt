package com.bytedance.ies.cutsame.veadapter

/**
 * A sticker's key frame parameters as the media runtime gives them in JSON: position value is
 * [x, y], boundingBoxWithoutRotate value [left, bottom, right, top], in -1..1 canvas coordinates.
 */
data class TextProperty(
    val position: Position = Position(),
    val boundingBoxWithoutRotate: Box = Box()
) {
    data class Position(val value: List<Double> = listOf(0.0, 0.0))

    data class Box(val value: List<Double>? = null)
}
