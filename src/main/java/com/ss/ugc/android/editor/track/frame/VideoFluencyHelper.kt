package com.ss.ugc.android.editor.track.frame

import kotlin.math.abs

/**
 * Decides from the scroll speed whether thumbnails are worth loading now: while the timeline flies
 * by faster than MAX_PX_SPEED px/ms, loads wait until it slows down.
 */
class VideoFluencyHelper {
    var isFast = false
        private set

    fun onScroll(pxSpeed: Float): Boolean {
        isFast = abs(pxSpeed) > MAX_PX_SPEED
        return !isFast
    }

    companion object {
        const val MAX_PX_SPEED = 3f
    }
}
