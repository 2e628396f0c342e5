package com.ss.ugc.android.editor.components.base.api

/**
 * The full-screen preview dialog.
 */
interface IFullScreenDialog {
    fun setBackgroundColor(color: Int)

    /** The space (px) under the bottom control bar. */
    fun setBottomMargin(margin: Int)

    fun setAnimationListener(listener: OnFullScreenDialogAnimationListener)

    fun show()
}
