/*
 * Rotate icon settings: a mutable drawable resource id and an enable flag that defaults to true.
 */
package com.ss.ugc.android.editor.base.theme

data class RotateIconConfig(
    var rotateIconDrawableRes: Int = 0,
    val enable: Boolean = true
)
