/*
 * Wraps a PopupWindow that a builder configures. The builder collects the content view and the
 * focus and outside-touch flags, and create() builds the window from them. The wrapper then shows
 * the window below an anchor and dismisses it.
 */
package com.ss.ugc.android.editor.main.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow over a given view, made with [PopupWindowBuilder].
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    val isShowing: Boolean get() = popupWindow.isShowing

    /**
     * Returns itself so the show call can be chained right after create().
     */
    fun showAsDropDown(anchor: View, xOff: Int, yOff: Int): CustomPopWindow {
        popupWindow.showAsDropDown(anchor, xOff, yOff)
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var view: View? = null
        /**
         * Both flags default to true unless the builder's setters change them.
         */
        private var focusable = true
        private var outsideTouchable = true

        fun setView(view: View) = apply { this.view = view }

        fun setFocusable(focusable: Boolean) = apply { this.focusable = focusable }

        fun setOutsideTouchable(touchable: Boolean) = apply { outsideTouchable = touchable }

        fun create(): CustomPopWindow {
            // With no view set, an empty View is shown.
            val content = view ?: View(context)
            // The window takes its size from the view's layout params when it has any, and
            // otherwise wraps its content.
            val lp = content.layoutParams
            val popup = PopupWindow(
                content,
                lp?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                lp?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                focusable
            )
            popup.isOutsideTouchable = outsideTouchable
            return CustomPopWindow(popup)
        }
    }
}
