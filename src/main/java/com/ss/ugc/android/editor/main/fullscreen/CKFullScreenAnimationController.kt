package com.ss.ugc.android.editor.main.fullscreen

import android.view.View

/**
 * Moves the editor's bars out of the way while the full-screen preview is shown: the top bar up,
 * the console bar, track panel and function bar down by their offsets (px), and back again.
 */
class CKFullScreenAnimationController(
    private val topBar: View?,
    private val controlBar: View?,
    private val trackPanel: View?,
    private val functionBar: View?
) {
    private var trackPanelOffset = 0f
    private var controlBarOffset = 0f

    fun setTrackPanelOffset(offset: Float) {
        trackPanelOffset = offset
    }

    fun setControlBarOffset(offset: Float) {
        controlBarOffset = offset
    }

    /** Moves the bars out. */
    fun exit() {
        topBar?.let { it.animate().translationY(-it.height.toFloat()).setDuration(DURATION_MS).start() }
        controlBar?.animate()?.translationY(controlBarOffset)?.setDuration(DURATION_MS)?.start()
        trackPanel?.animate()?.translationY(trackPanelOffset)?.setDuration(DURATION_MS)?.start()
        functionBar?.let { it.animate().translationY(it.height.toFloat()).setDuration(DURATION_MS).start() }
    }

    /** Moves the bars back in. */
    fun enter() {
        listOf(topBar, controlBar, trackPanel, functionBar).forEach {
            it?.animate()?.translationY(0f)?.setDuration(DURATION_MS)?.start()
        }
    }

    companion object {
        private const val DURATION_MS = 250L
    }
}
