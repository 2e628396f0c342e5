package com.ss.ugc.android.editor.core.api.params

/**
 * 视频转场参数
 */
data class TransitionParam(
    val tabName: String,
    val position: Int,
    val transition: String,
    val duration: Long,
    /**
     * 转场特效是否重叠前后两段视频
     */
    val isOverlap: Boolean = true,
    val effectId: String? = null,
    val transitionName: String? = null,
    val resourceId: String
)
