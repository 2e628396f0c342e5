package com.ss.ugc.android.editor.track.widget

/** Scroll events of a HorizontalScrollContainer, in px of its timeline. */
interface OnScrollStateChangeListener {
    fun onScrolling(scrollX: Int, deltaX: Int) {}

    /** The finger left the screen at scroll position [timestamp] (px). */
    fun onUpUuid(timestamp: Int) {}
}
