package com.ss.ugc.android.editor.track.widget

import com.ss.ugc.android.editor.track.utils.SizeUtil

/** How a selected slot is shown: NONE, CLIP (edges can be dragged) or LINE (outlined only). */
enum class TrackStyle {
    NONE,
    CLIP,
    LINE
}

/** Which edge of a slot a clip drag moves. */
enum class HorizontallyState {
    NULL,
    LEFT,
    RIGHT
}

/**
 * Shared timeline measures. One thumbnail covers FRAME_DURATION ms, so the scale in px per ms is
 * THUMB_WIDTH / FRAME_DURATION.
 */
object TrackConfig {
    val THUMB_WIDTH = SizeUtil.dp2px(50f)
    val THUMB_HEIGHT = SizeUtil.dp2px(50f)
    val TRACK_HEIGHT = SizeUtil.dp2px(50f)
    val SUB_TRACK_HEIGHT = SizeUtil.dp2px(36f)
    val TRACK_MARGIN = SizeUtil.dp2px(4f)
    val HANDLE_WIDTH = SizeUtil.dp2px(16f)

    var FRAME_DURATION = 1000

    /** Pixels per millisecond. */
    val PX_MS: Float get() = THUMB_WIDTH.toFloat() / FRAME_DURATION

    /** Pixels per microsecond. */
    val PX_US: Float get() = PX_MS / 1000
}
