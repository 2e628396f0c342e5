package com.ss.ugc.android.editor.core.handler

import com.ss.android.dalrivio.VEEditor

/**
 * Steps of reversing the selected clip, all on the main thread.
 */
interface IReverseListener {
    /** A new reversed file is being made by [editor]. */
    fun onReverseStart(editor: VEEditor?) {}

    fun onReverseProgress(progress: Double) {}

    /** The clip now plays reversed (isReverse) or forward again. */
    fun onReverseDone(ret: Int, isReverse: Boolean) {}

    fun onReverseFailed(code: Int, msg: String) {}

    fun onReverseFinish() {}
}
