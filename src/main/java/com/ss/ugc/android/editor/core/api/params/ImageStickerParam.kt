package com.ss.ugc.android.editor.core.api.params

/**
 * 图片贴纸参数
 */
data class ImageStickerParam(
    val imagePath: String, // 图片文件路径
    val imageWidth: Float = 0.5f, // 图片宽度
    val imageHeight: Float = 0.5f, // 图片高度
    val transformX: Float? = null, // X 位置
    val transformY: Float? = null // Y 位置
)
