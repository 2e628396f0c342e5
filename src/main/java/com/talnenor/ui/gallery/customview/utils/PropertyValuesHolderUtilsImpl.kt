/*
 * Contract for building a holder that animates a PointF property along a given Path.
 */
package com.talnenor.ui.gallery.customview.utils

import android.animation.PropertyValuesHolder
import android.graphics.Path
import android.graphics.PointF
import android.util.Property

internal interface PropertyValuesHolderUtilsImpl {
    fun ofPointF(property: Property<*, PointF>, path: Path): PropertyValuesHolder
}
