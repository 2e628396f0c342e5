package com.ss.ugc.android.editor.core.api.params

/**
 * 文本、贴纸通用参数.
 */
data class StickerTransformParam(
    val pos_x: Float = 0f, // x轴位置
    val pos_y: Float = 0f, // y轴位置
    val scale: Float = 1f, // 缩放
    val rotate: Float = 0f, // 旋转
    val alpha: Float = 1f, // 透明度
    val visible: Boolean = true, // 是否可见
    val flip_x: Boolean = false,
    val flip_y: Boolean = false
)
