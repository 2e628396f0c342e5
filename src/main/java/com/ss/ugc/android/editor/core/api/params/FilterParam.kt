/*
 * Immutable filter settings whose generated equals and copy cover all five fields.
 */
package com.ss.ugc.android.editor.core.api.params

data class FilterParam(
    val filterName: String,
    val filterPath: String,
    val filterId: String,
    val intensity: Float,  // 滤镜强度
    val extra: String? = null
)
