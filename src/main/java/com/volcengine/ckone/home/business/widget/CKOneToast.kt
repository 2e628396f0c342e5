/*
 * Shows a short toast with a custom layout pinned near the top of the screen. The top offset is
 * given in dp and converted to pixels using the system display density.
 */
package com.volcengine.ckone.home.business.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.volcengine.ckone.home.R

object CKOneToast {
    private const val ERROR_SHRINK = 0.5f
    private const val TOAST_TOP_MARGIN = 97f

    fun show(context: Context, massage: String) {
        @SuppressLint("InflateParams")
        val layout = LayoutInflater.from(context).inflate(R.layout.ckone_layout_toast, null)
        val text = layout.findViewById<TextView>(R.id.ckone_toast_tv)
        text.text = massage
        val toast = Toast(context)
        // For example, at density 2.0 the offset is 97 × 2 + 0.5 = 194.5, which truncates to 194
        // px.
        toast.setGravity(Gravity.TOP, 0, dp2px(TOAST_TOP_MARGIN))
        // 0 is the value of Toast.LENGTH_SHORT.
        toast.duration = 0
        toast.view = layout
        toast.show()
    }

    /**
     * Reads the system-wide density, not the density of the passed context.
     */
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel.
     */
    private fun dp2px(dp: Float): Int = (dp * density + 0.5f).toInt()
}
