package com.dalrivio.verecorder.record.utils

/**
 * Holds no instance state; every value lives in the companion object and is read as
 * ZALLETECCameraValue.NAME.
 */
class ZALLETECCameraValue {
    /**
     * These are var, not const, so any code can overwrite them at runtime; the change is seen
     * process-wide and nothing here resets or persists it.
     */
    companion object {
        /**
         * Only MOUTH_ZOOM below starts at 0f; every other default is a nonzero Float.
         */
        var TYPE_BEAUTY_FACE_SMOOTH = 0.5f
        var TYPE_BEAUTY_FACE_WHITEN = 0.35f
        var TYPE_BEAUTY_FACE_SHARPEN = 0.3f

        //嘴巴缩放
        var TYPE_BEAUTY_RESHAPE_MOUTH_ZOOM = 0f

        //亮眼
        var TYPE_BEAUTY_RESHAPE_BRIGHTEN_EYE = 0.35f

        //黑眼圈/卧蚕
        var TYPE_BEAUTY_RESHAPE_REMOVE_POUCH = 0.35f

        //美牙
        var TYPE_BEAUTY_RESHAPE_WHITEN_TEETH = 0.35f

        //大小脸P
        var TYPE_BEAUTY_RESHAPE_FACE_OVERALL = 0.35f

        //大眼
        var TYPE_BEAUTY_RESHAPE_EYE = 0.35f

        //鼻子
        var TYPE_BEAUTY_RESHAPE_NOSE_LEAN = 0.35f

        //下巴
        var TYPE_BEAUTY_RESHAPE_CHIN = 0.35f

        //瘦身
        var TYPE_BEAUTY_BODY_THIN = 0.2f

        //大长腿
        var TYPE_BEAUTY_BODY_LONG_LEG = 0.2f

        //瘦腿
        var TYPE_BEAUTY_BODY_SLIM_LEG = 0.2f

        //小头
        var TYPE_BEAUTY_BODY_SHRINK_HEAD = 0.2f

        //小蛮腰
        var TYPE_BEAUTY_BODY_SLIM_WAIST = 0.2f

        //大胸
        var TYPE_BEAUTY_BODY_ENLARGE_BREAST = 0.2f

        //圆臀
        var TYPE_BEAUTY_BODY_ENHANCE_HIP = 0.5f

        //脖子
        var TYPE_BEAUTY_BODY_ENHANCE_NECK = 0.2f

        //美臂
        var TYPE_BEAUTY_BODY_SLIM_ARM = 0.2f


        //口红
        var TYPE_MAKEUP_LIP = 0.2f

        //头发
        var TYPE_MAKEUP_HAIR = 0.2f

        //腮红
        var TYPE_MAKEUP_BLUSHER = 0.2f

        //面部
        var TYPE_MAKEUP_FACIAL = 0.35f

        //眉毛
        var TYPE_MAKEUP_EYEBROW = 0.35f

        //阴影
        var TYPE_MAKEUP_EYESHADOW = 0.35f

        //美瞳
        var TYPE_MAKEUP_PUPIL = 0.4f
    }
}
