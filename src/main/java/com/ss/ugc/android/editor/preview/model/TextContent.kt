/*
 * Describes one template text entry: its index, string, timing within the template and bounding
 * box.
 */
package com.ss.ugc.android.editor.preview.model

data class  TextContent(
    val index: Int = 0,
    val value: String = "",
    /**
     *模板内文案开始时间 相对模板内时间
     */
    val start_time: Float = 0f,

    /**
     *模板内文案时长
     */
    val duration: Double = 0.0,

    val bounding_box: List<Double> = listOf(0.0, 0.0, 0.0, 0.0)
)
