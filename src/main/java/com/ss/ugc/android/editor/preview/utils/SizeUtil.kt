package com.ss.ugc.android.editor.preview.utils

import android.content.res.Resources

/**
 * dp to px with the system's display density.
 */
object SizeUtil {
    @JvmStatic
    fun dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp(value: Int): Int = dp(value.toFloat())
}
