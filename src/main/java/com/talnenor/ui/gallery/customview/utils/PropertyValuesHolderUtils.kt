/*
 * Builds a PropertyValuesHolder that drives a PointF property along a Path. It delegates to an
 * implementation set in init, which is always PropertyValuesHolderUtilsApi.
 */
package com.talnenor.ui.gallery.customview.utils

import android.animation.PropertyValuesHolder
import android.graphics.Path
import android.graphics.PointF
import android.util.Property

object PropertyValuesHolderUtils {
    private val IMPL: PropertyValuesHolderUtilsImpl

    fun ofPointF(property: Property<*, PointF>, path: Path): PropertyValuesHolder {
        return IMPL.ofPointF(property, path)
    }

    init {
        IMPL = PropertyValuesHolderUtilsApi()
    }
}
