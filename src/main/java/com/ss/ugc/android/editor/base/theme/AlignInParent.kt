package com.ss.ugc.android.editor.base.theme

/**
 * Where a child menu of the function bar sits in the bar.
 */
enum class AlignInParent {
    LEFT,
    RIGHT,
    CENTER
}
