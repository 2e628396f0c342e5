/*
 * Pauses the preview player, builds encode settings from the chosen fps and resolution, and starts
 * the session exporter's compile. The exporter's progress, done and error callbacks are passed on
 * to the caller's listener, and the output path is added on done. cancelCompile goes to the same
 * exporter.
 */
package com.ss.ugc.android.editor.base.controller.impl

import com.bytedance.ies.nle.editor_jni.INLEListenerCompile
import com.bytedance.ies.nle.editor_jni.NLEVideoEncodeSettings
import com.bytedance.ies.nle.editor_jni.PairIntInt
import com.ss.ugc.android.editor.base.controller.FPS
import com.ss.ugc.android.editor.base.controller.ICompileController
import com.ss.ugc.android.editor.base.controller.ICompileListener
import com.ss.ugc.android.editor.base.controller.RESOLUTION
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.utils.DLog

/**
 * Compiles the session's model with the preview session's exporter, at the canvas ratio of the
 * model: the resolution sets the short side.
 */
class DefaultCompileController(private val editorContext: IEditorContext) : ICompileController {

    override fun compileVideo(
        outputPath: String,
        resolution: RESOLUTION,
        fps: FPS,
        listener: ICompileListener
    ): Boolean {
        editorContext.player.pause()
        val settings = NLEVideoEncodeSettings().apply {
            this.fps = fps.value()
            outputSize = outputSize(resolution.shortSide(), editorContext.getNLEModel().canvasRatio)
        }
        return editorContext.nleSession.exporterApi.compile(outputPath, settings, object : INLEListenerCompile {
            override fun onCompileProgress(progress: Float) = listener.onCompileProgress(progress)

            override fun onCompileDone() = listener.onCompileDone(outputPath)

            // The ext and f values are dropped, and only the error code and message reach the
            // listener, after being logged.
            override fun onCompileError(error: Int, ext: Int, f: Float, msg: String?) {
                DLog.e(TAG, "compile failed $error: $msg")
                listener.onCompileError(error, msg)
            }
        })
    }

    override fun cancelCompile() = editorContext.nleSession.exporterApi.cancelCompile()

    companion object {
        private const val TAG = "DefaultCompileController"

        private fun FPS.value() = when (this) {
            FPS.VAL_25 -> 25
            FPS.VAL_30 -> 30
            FPS.VAL_50 -> 50
            FPS.VAL_60 -> 60
        }

        private fun RESOLUTION.shortSide() = when (this) {
            RESOLUTION.VAL_540P -> 540
            RESOLUTION.VAL_720P -> 720
            RESOLUTION.VAL_1080P -> 1080
            // The 4K choice sets a 2160 short side.
            RESOLUTION.VAL_4K -> 2160
        }

        /** Width and height (even) for the short side at [ratio] = width / height (≤ 0: 9:16). */
        internal fun outputSize(shortSide: Int, ratio: Float): PairIntInt {
            // The short side goes to width for portrait or square ratios and to height for
            // landscape: ratio 9/16 at 720 gives width 720 and height round(720 / 0.5625) = 1280,
            // while 16/9 at 1080 gives width round(1080 × 1.777…) = 1920 and height 1080.
            val r = if (ratio > 0f) ratio else 9f / 16f
            val (w, h) = if (r <= 1f) shortSide to Math.round(shortSide / r) else Math.round(shortSide * r) to shortSide
            // Clearing bit 0 rounds each side down to an even number, so 1281 becomes 1280.
            return PairIntInt(w and 1.inv(), h and 1.inv())
        }
    }
}
