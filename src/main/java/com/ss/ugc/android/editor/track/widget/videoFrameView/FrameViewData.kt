/*
 * Value object pairing a PX_MS float with an integer frame width.
 */
package com.ss.ugc.android.editor.track.widget.videoFrameView

data class FrameViewData(val PX_MS: Float, val frameWidth: Int)
