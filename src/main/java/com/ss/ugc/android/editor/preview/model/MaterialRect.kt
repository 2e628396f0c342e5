/*
 * Holds a material's size, center, rotation and offsets plus the canvas size they refer to.
 */
package com.ss.ugc.android.editor.preview.model

import android.util.SizeF

data class MaterialRect(
    val width: Float,
    val height: Float,
    val centerX: Float,
    val centerY: Float,
    val rotate: Int,
    val canvasSize: SizeF,
    val xOffset: Float,
    val yOffset: Float
)
