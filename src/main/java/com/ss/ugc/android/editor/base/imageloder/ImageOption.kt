/*
 * Holds one picture load's size and scale type, set through Builder. Unset fields keep 0 by 0 and
 * CENTER_CROP.
 */
package com.ss.ugc.android.editor.base.imageloder

import android.widget.ImageView

/**
 * Size (px, 0 = the picture's own) and fit of a picture to load.
 */
class ImageOption private constructor(
    val width: Int,
    val height: Int,
    val scaleType: ImageView.ScaleType
) {
    class Builder {
        private var width = 0
        private var height = 0
        private var scaleType = ImageView.ScaleType.CENTER_CROP

        fun width(width: Int) = apply { this.width = width }

        fun height(height: Int) = apply { this.height = height }

        fun scaleType(scaleType: ImageView.ScaleType) = apply { this.scaleType = scaleType }

        /**
         * Each call makes a new option from the builder's current values, so one builder can
         * produce several options.
         */
        fun build() = ImageOption(width, height, scaleType)
    }
}
