/*
 * Lists the three video window states: folded, unfolded and full screen.
 */
package com.bytedance.ugc.window

internal enum class VideoWindowStatus {
    SMALL_WINDOW_FOLD,
    SMALL_WINDOW_UN_FOLD,
    SMALL_WINDOW_FULL_SCREEN
}
