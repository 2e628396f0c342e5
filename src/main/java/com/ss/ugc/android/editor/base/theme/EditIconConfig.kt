/*
 * Edit icon settings: a mutable drawable resource id and an enable flag that defaults to true.
 */
package com.ss.ugc.android.editor.base.theme

data class EditIconConfig(
    var editIconDrawableRes: Int = 0,
    val enable: Boolean = true
)
