package com.ss.ugc.android.editor.base.theme.resource

/**
 * Whether a panel part goes above or below the one next to it.
 */
enum class Position {
    UP,
    DOWN
}
