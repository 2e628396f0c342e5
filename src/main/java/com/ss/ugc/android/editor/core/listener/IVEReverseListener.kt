package com.ss.ugc.android.editor.core.listener

/**
 * Progress and end (ret 0 = success) of a reverse-video job.
 */
interface IVEReverseListener {
    fun onReverseProgress(progress: Double)

    fun onReverseDone(ret: Int)
}
