/*
 * Shows a short toast with a custom layout near the top of the screen. The toast is placed with
 * Gravity.TOP and a 97 dp offset, which is converted to pixels using the system display density.
 */
package com.zalletec.plugin.hsck.widget

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zalletec.plugin.hs.R

object CKOneToast {

    /**
     * toast的顶部边距，用来修改toast显示位置，距离顶部距离
     */
    private const val TOAST_TOP_MARGIN = 97f

    private const val ERROR_SHRINK = 0.5f

    fun show(context: Context, massage: String) {
        val toastRoot =
            LayoutInflater.from(context)
                .inflate(R.layout.ckone_layout_toast, null)
        val message = toastRoot.findViewById<View>(R.id.ckone_toast_tv) as TextView
        message.text = massage
        val toast = Toast(context)
        // The y offset must be given in pixels. At a density of 2.75, for example, 97 dp becomes
        // 267 px.
        toast.setGravity(Gravity.TOP, 0, dp2px(TOAST_TOP_MARGIN))
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastRoot
        toast.show()
    }

    private fun getDensity(): Float {
        // The density comes from the system resources, not from the given context.
        return Resources.getSystem().displayMetrics.density
    }

    /**
     * dp 转 px
     */
    private fun dp2px(dpValue: Float): Int {
        val scale = getDensity()
        // Adding 0.5 before truncating rounds a positive value to the nearest integer, so 266.75
        // becomes 267.
        return (dpValue * scale + 0.5f).toInt()
    }
}
