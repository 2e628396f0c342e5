package com.ss.ugc.android.editor.base.theme

/** Horizontal bias (percent) the exit-full-screen icon is placed with by default. */
const val DEFAULT_BIAS = 50

/**
 * Where the exit-full-screen icon sits; None leaves it where the layout puts it.
 */
enum class ExitFullScreenIConPosition {
    None
}
