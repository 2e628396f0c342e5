/*
 * Wraps PathMatrix's two animated parts as Property objects, so an animator can drive the
 * non-translation values and the mapped center separately.
 */
package com.talnenor.ui.gallery.customview.scale

import android.graphics.PointF
import android.util.Property

/**
 * The animatable parts of a PathMatrix.
 */
object GestureLayoutUtils {
    /**
     * Values pass through PathMatrix, which copies them on get and skips the translation entries
     * on set.
     */
    val NON_TRANSLATIONS_PROPERTY: Property<PathMatrix, FloatArray> =
        object : Property<PathMatrix, FloatArray>(FloatArray::class.java, "nonTranslations") {
            override fun get(target: PathMatrix) = target.nonTranslations

            override fun set(target: PathMatrix, value: FloatArray) {
                target.nonTranslations = value
            }
        }

    /**
     * Setting a center rewrites only the translation entries.
     */
    val TRANSLATIONS_PROPERTY: Property<PathMatrix, PointF> =
        object : Property<PathMatrix, PointF>(PointF::class.java, "translations") {
            override fun get(target: PathMatrix) = target.center

            override fun set(target: PathMatrix, value: PointF) {
                target.center = value
            }
        }
}
