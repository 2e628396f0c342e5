package com.ss.ugc.android.editor.base.controller

/**
 * Writes the edit to a video file.
 */
interface ICompileController {
    /** Starts a compile to [outputPath]; false when one is already running. */
    fun compileVideo(outputPath: String, resolution: RESOLUTION, fps: FPS, listener: ICompileListener): Boolean

    fun cancelCompile()
}
