/*
 * Text entry: its index, string value, start time, duration and four-number bounding box.
 */
package com.ss.ugc.android.editor.base.viewmodel

data class TextContent(
    val index: Int = 0,
    val value: String = "",
    val start_time: Float = 0F,
    val duration: Double = 0.0,
    val bounding_box: List<Double> = listOf(0.0, 0.0, 0.0, 0.0)
)
