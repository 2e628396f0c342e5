/*
 * Mutable holder for two pairs of x and y deltas, with no behaviour of its own.
 */
package com.ss.ugc.android.editor.preview.editor.helper

data class DeltaXY (
    var deltaX: Float,
    var deltaY: Float,
    var deltaCanvasX: Float,
    var deltaCanvasY: Float
)
