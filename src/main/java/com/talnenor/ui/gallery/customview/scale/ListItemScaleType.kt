package com.talnenor.ui.gallery.customview.scale

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

/**
 * How a list item shows its media: the matrix that puts a media rect where the item shows it.
 */
enum class ListItemScaleType {
    /** Fills the item, cutting off what sticks out. */
    CENTER_CROP,

    /** Fits inside the item, whole. */
    FIT_CENTER;

    fun getMatrix(srcRect: RectF, dstRect: Rect): Matrix {
        val dst = RectF(dstRect)
        if (srcRect.isEmpty) return Matrix()
        val sx = dst.width() / srcRect.width()
        val sy = dst.height() / srcRect.height()
        val scale = if (this == CENTER_CROP) maxOf(sx, sy) else minOf(sx, sy)
        return Matrix().apply {
            postTranslate(-srcRect.centerX(), -srcRect.centerY())
            postScale(scale, scale)
            postTranslate(dst.centerX(), dst.centerY())
        }
    }
}
