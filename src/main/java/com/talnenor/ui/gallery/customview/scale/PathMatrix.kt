package com.talnenor.ui.gallery.customview.scale

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect

/**
 * A matrix animated in two parts: its non-translation values, and its translation given as the
 * point where the video rect's center lands. Each change is reported to callback.
 */
class PathMatrix(private val videoRect: Rect?, values: FloatArray, private val callback: (Matrix) -> Unit) {
    private val values = values.copyOf()
    private val matrix = Matrix()

    /** All nine values; the translation entries are ignored when set. */
    var nonTranslations: FloatArray
        get() = values.copyOf()
        set(value) {
            for (i in values.indices) if (i != Matrix.MTRANS_X && i != Matrix.MTRANS_Y) values[i] = value[i]
            update()
        }

    /** Where the video rect's center is mapped to. */
    var center: PointF
        get() = PointF(
            values[Matrix.MSCALE_X] * cx() + values[Matrix.MSKEW_X] * cy() + values[Matrix.MTRANS_X],
            values[Matrix.MSKEW_Y] * cx() + values[Matrix.MSCALE_Y] * cy() + values[Matrix.MTRANS_Y]
        )
        set(value) {
            values[Matrix.MTRANS_X] = value.x - (values[Matrix.MSCALE_X] * cx() + values[Matrix.MSKEW_X] * cy())
            values[Matrix.MTRANS_Y] = value.y - (values[Matrix.MSKEW_Y] * cx() + values[Matrix.MSCALE_Y] * cy())
            update()
        }

    private fun cx() = videoRect?.exactCenterX() ?: 0f

    private fun cy() = videoRect?.exactCenterY() ?: 0f

    private fun update() {
        matrix.setValues(values)
        callback(matrix)
    }
}
