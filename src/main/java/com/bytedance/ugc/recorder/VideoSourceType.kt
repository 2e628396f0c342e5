package com.bytedance.ugc.recorder

/**
 * Stored in transient extras as the strings "camera" and "media".
 */
enum class VideoSourceType {
    CAMERA, //摄像头拍摄的视频
    MEDIA //导入的视频
}
