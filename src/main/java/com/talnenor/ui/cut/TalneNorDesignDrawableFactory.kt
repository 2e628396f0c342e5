/*
 * Builds GradientDrawable backgrounds in code: either a rectangle with a fill, a stroke and
 * rounded corners, or a linear gradient along a given orientation.
 */
package com.talnenor.ui.cut

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt

object TalneNorDesignDrawableFactory {

    /**
     * Stroke width and radius are pixel values, and the single corner radius applies to all four
     * corners.
     */
    fun createRectNormalDrawable(
        @ColorInt strokeResColor: Int,
        @ColorInt fillResColor: Int,
        strokeWidth: Int,
        radius: Int
    ): Drawable = GradientDrawable().also {
        it.shape = GradientDrawable.RECTANGLE
        it.setColor(fillResColor)
        it.setStroke(strokeWidth, strokeResColor)
        it.cornerRadius = radius.toFloat()
    }

    fun createGradientColorDrawable(
        colors: IntArray,
        orientation: GradientDrawable.Orientation
    ): Drawable {
        return GradientDrawable(orientation, colors).also {
            it.gradientType = GradientDrawable.LINEAR_GRADIENT
        }
    }
}
