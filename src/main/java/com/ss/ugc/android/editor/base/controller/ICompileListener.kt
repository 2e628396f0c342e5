package com.ss.ugc.android.editor.base.controller

/**
 * Progress (0..1) and end of a compile.
 */
interface ICompileListener {
    fun onCompileProgress(progress: Float)

    fun onCompileDone(outputPath: String)

    fun onCompileError(code: Int, msg: String?)
}
