package com.ss.ugc.android.editor.components.videocrop.adjust

/**
 * 用于描述视频画布的样式等信息
 *
 * @param type 画布的类型
 * @param blur 模糊值
 * @param image 表示画布的图片路径
 * @param colorAndroid 表示使用的颜色值
 */
data class VECanvasData(
    var type: String, var blur: Float?, var image: String?, var colorAndroid: Int,
    var width: Int = 0, var height: Int = 0
)
