package com.bytedance.ugc.window

import android.content.res.Resources

object SizeUtil {
    /** Rounds to the nearest pixel at the screen's density: 110 dp at density 2 gives 220 px. */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
