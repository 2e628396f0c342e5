/*
 * Animates a PointF property along a Path through PropertyValuesHolder.ofObject.
 */
package com.talnenor.ui.gallery.customview.utils

import android.animation.PropertyValuesHolder
import android.graphics.Path
import android.graphics.PointF
import android.util.Property

/**
 * The platform's own path animation of a PointF property.
 */
internal class PropertyValuesHolderUtilsApi : PropertyValuesHolderUtilsImpl {
    /**
     * With no converter, the path's points are set on the property as they are.
     */
    override fun ofPointF(property: Property<*, PointF>, path: Path): PropertyValuesHolder =
        PropertyValuesHolder.ofObject(property, null as android.animation.TypeConverter<PointF, PointF>?, path)
}
