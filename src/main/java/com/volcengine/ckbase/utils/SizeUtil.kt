package com.volcengine.ckbase.utils

import android.content.res.Resources

object SizeUtil {

    /**
     * dp to px at the screen density, rounded to the nearest pixel.
     */
    fun dp2px(dpValue: Float): Int {
        return (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    fun dp2px(dpValue: Int): Int = dp2px(dpValue.toFloat())
}
