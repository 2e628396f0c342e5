package com.ss.ugc.android.editor.base.monitior

import com.ss.ugc.android.editor.core.utils.DLog

/**
 * The editor's event reports (written to the log), and the count of music the user has picked in
 * the music lists ("video_edit_audio_click"), which the lists hold against their maximum.
 */
object ReportUtils {
    private const val TAG = "ReportUtils"
    private const val EVENT_AUDIO_CLICK = "video_edit_audio_click"

    private val pickedMusic = LinkedHashSet<String>()

    @JvmStatic
    fun doReport(event: String, params: Map<String, Any?>) {
        if (event == EVENT_AUDIO_CLICK) {
            params["audio_id"]?.let { synchronized(pickedMusic) { pickedMusic.add(it.toString()) } }
        }
        DLog.i(TAG, "$event $params")
    }

    @JvmStatic
    fun getMusicCnt(): Int = synchronized(pickedMusic) { pickedMusic.size }
}
