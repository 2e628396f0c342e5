/*
 * Flip icon settings: an immutable drawable id, a position and an enable flag, all with defaults.
 */
package com.ss.ugc.android.editor.base.theme

data class FlipIconConfig(
    val flipIconDrawableRes: Int = 0,
    val position: IconPosition = IconPosition.NONE,
    val enable: Boolean = true
)
