/*
 * Defines the intent actions, extra keys and result codes for launching the post-editing screens
 * (compress, clip, picker, record) inside the calling app, plus helpers to build and read those
 * intents. createIntent writes a ProcessMediaData into an intent for one of the action strings,
 * limits it to the caller's own package, and returns null when no activity there resolves it.
 * getDataFromIntent reverses this through ProcessMediaData.Creator.
 */
package com.ss.android.ugc.cut_ui.process

import android.content.Context
import android.content.Intent

/**
 * 剪辑后处理 的外部接口 Intent
 */
object CutProcessInterface {

    const val ARG_CUT_COMPRESS_SOURCE = "cut_compress_source"
    const val ARG_CUT_COMPRESS_PROGRESS = "cut_compress_progress"
    const val ARG_CUT_COMPRESS_TIME = "cut_compress_time"
    const val ARG_CUT_COMPRESS_ERROR_MSG = "cut_compress_error"
    const val ARG_CUT_COMPRESS_ERROR_CODE = "cut_compress_code"

    const val KEY_PROJECT_JSON = "project_json_path_temp"

    const val COMPRESS_FAILED_CODE = -10001
    const val COMPRESS_CANCEL_CODE = -10002

    const val RECORD_FROM_EDIT = 0
    const val RECORD_FROM_ALBUM = 1
    //进入录制页面的来源
    const val KEY_ENTER_RECORD_FROM = "key_enter_record_from"
    // 页面模板录制的视频链接
    const val KEY_TEMPLATE_VIDEO_URL = "key_template_video_url"
    // 页面模板录制的视频封面链接
    const val KEY_TEMPLATE_VIDEO_COVER_URL = "key_template_video_cover_url"
    // 是否硬编码
    const val KEY_COMPILE_CONFIG_IS_HW = "key_compile_config_is_hw"
    // 帧率
    const val KEY_COMPILE_CONFIG_FPS = "key_compile_config_fps"
    // 码率
    const val KEY_COMPILE_CONFIG_BPS = "key_compile_config_bps"

    const val INTERFACE_COMPRESS = "com.ss.android.ugc.cut_ui.COMPRESS"
    const val INTERFACE_CLIP = "com.ss.android.ugc.cut_ui.CLIP"
    const val INTERFACE_PICKER = "com.ss.android.ugc.cut_ui.process.PICKER"
    const val INTERFACE_RECORD = "com.ss.android.ugc.cut_ui_recorder.RECORD"

    //相册启动模式 多选或单选
    const val ARG_PICKER_MODE = "picker_mode"

    //使用页面模板相关参数
    //模板视频的宽度
    const val CUT_TEMPLATE_WIDTH = "cut_template_width"
    //模板视频的高度
    const val CUT_TEMPLATE_HEIGHT = "cut_template_height"
    //模板视频的宽高比
    const val CUT_TEMPLATE_ASPECT_RATIO = "cut_template_aspect_ratio"

    /**
     * The data is written before the resolution check, so a null result means no activity in this
     * package handles the action, not that the data was bad.
     */
    fun createIntent(context: Context, data: ProcessMediaData, interfaze: String): Intent? {
        val intent = Intent(interfaze)
        intent.setPackage(context.packageName)
        data.writeToIntent(intent)
        if (!checkIntent(context, intent)) return null
        return intent
    }

    /**
     * Returns null when the intent has no process item list or an empty one, as decided by
     * Creator.readFromIntent.
     */
    fun getDataFromIntent(intent: Intent): ProcessMediaData? {
        val creator = ProcessMediaData.Creator()
        return creator.readFromIntent(intent)
    }

    /**
     * Queries with no flags and is true when at least one activity matches, so callers get null
     * from createIntent instead of hitting ActivityNotFoundException on launch.
     */
    private fun checkIntent(context: Context, intent: Intent) = context.packageManager.queryIntentActivities(intent, 0).size > 0

    enum class PickerMode {
        SINGLE, MULTI
    }
}
