package com.ss.ugc.android.editor.components.base.transition

import android.view.View

object DavinciTransitionUtils {
    /**
     * The box on screen that content of [ratio] (width / height) takes when fitted, centred, inside
     * [view]; without a ratio, the view's own box. Null while the view has no size.
     */
    @JvmStatic
    fun getViewPositionRect(view: View, ratio: Float? = null): DavinciViewPositionRect? {
        val width = view.width
        val height = view.height
        if (width <= 0 || height <= 0) return null
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val own = width.toFloat() / height
        if (ratio == null || ratio <= 0f) return DavinciViewPositionRect(location[0], location[1], width, height, own)
        val (w, h) = if (ratio > own) width to Math.round(width / ratio) else Math.round(height * ratio) to height
        return DavinciViewPositionRect(location[0] + (width - w) / 2, location[1] + (height - h) / 2, w, h, ratio)
    }
}
