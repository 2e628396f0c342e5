/*
 * Base type for the curve a point follows from a start coordinate to an end coordinate. Subclasses
 * supply the curve through getPath.
 */
package com.talnenor.ui.gallery.customview.utils

import android.content.Context
import android.graphics.Path
import android.util.AttributeSet

abstract class PathMotion {
    fun PathMotion(context: Context, attrs: AttributeSet) {

    }

    fun PathMotion() {

    }

    abstract fun getPath(startX: Float, startY: Float, endX: Float, endY: Float): Path
}
