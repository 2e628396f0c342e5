package com.ss.ugc.android.editor.components.base.transition

import android.animation.Animator

/**
 * Steps of a DavinciTransitionController enter or exit animation; the animator is null when there
 * was nothing to animate.
 */
interface DavinciTransitionCallback {
    fun onTransitionStart(animation: Animator?)

    fun onTransitionEnd(animation: Animator?)

    fun onTransitionCancel(animation: Animator?)

    fun onTransitionRepeat(animation: Animator?)
}
