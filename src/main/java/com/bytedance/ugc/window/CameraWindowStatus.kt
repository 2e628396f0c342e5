/*
 * Lists the three camera window states: folded, unfolded and full screen.
 */
package com.bytedance.ugc.window

internal enum class CameraWindowStatus {
    CAMERA_WINDOW_FOLD,
    CAMERA_WINDOW_UN_FOLD,
    CAMERA_WINDOW_FULL_SCREEN
}
