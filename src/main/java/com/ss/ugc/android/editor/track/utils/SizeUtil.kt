package com.ss.ugc.android.editor.track.utils

import android.content.Context
import android.content.res.Resources

object SizeUtil {
    /** dp to px at the screen density, rounded to the nearest pixel. */
    fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
