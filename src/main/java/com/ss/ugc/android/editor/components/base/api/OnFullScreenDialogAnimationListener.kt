package com.ss.ugc.android.editor.components.base.api

/**
 * The full-screen preview's enter and exit animations; exitAnimEnd tells whether the video was
 * playing in full screen.
 */
interface OnFullScreenDialogAnimationListener {
    fun enterAnimStart()

    fun enterAnimEnd()

    fun exitAnimStart()

    fun exitAnimEnd(isVideoPlaying: Boolean)
}
