package com.ss.ugc.android.editor.base.theme

/**
 * Where a preview icon sits; NONE leaves it where the layout puts it.
 */
enum class IconPosition {
    NONE
}
