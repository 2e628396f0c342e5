package com.ss.ugc.android.editor.base.resource

/**
 * As a data class, items with equal title, image and type compare equal and hash alike.
 */
data class AdjustItem(
    val title: String,
    val image: Int,
    val type: Int
)
