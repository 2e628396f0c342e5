// Stand-in for the tools library's UIUtils (com.ss.android.ugc.tools.utils): dp conversion and
// screen width from the context's display metrics.
package com.ss.android.ugc.tools.utils

import android.content.Context

object UIUtils {
    @JvmStatic
    fun dip2Px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
