package com.bytedance.ies.cutsame.veadapter

/**
 * Export progress (0..1), completion and failure.
 */
interface CompileListener {
    fun onCompileDone()

    fun onCompileError(error: Int, ext: Int, f: Float, msg: String?)

    fun onCompileProgress(progress: Float)
}
