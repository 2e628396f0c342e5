package com.ss.ugc.android.editor.components.base.transition

/**
 * A view's box on screen (px) and the width / height ratio of what it shows.
 */
data class DavinciViewPositionRect(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
    val ratio: Float
)
