package com.ss.ugc.android.editor.preview.utils

import android.content.res.Resources

/**
 * dp to px with the system's display density (whole px for whole dp).
 */
object SizeUtil {
    @JvmStatic
    fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dp(value: Int): Int = (dp(value.toFloat()) + 0.5f).toInt()

    @JvmStatic
    fun dp2px(value: Float): Int = (dp(value) + 0.5f).toInt()
}
