package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.IService

/**
 * Sound recording in the editor: its page, the wave of the recording so far and its state.
 */
interface ISoundRecordService : IService {
    fun showAudioRecordFragment(): Fragment?

    /** [onChanged] gets the wave points of the recording as it grows, while [activity] lives. */
    fun recordWavePointsChanged(activity: FragmentActivity, onChanged: (MutableList<Float>) -> Unit)

    fun recordStateChanged(activity: FragmentActivity, onChanged: (RecordState) -> Unit)

    /** The recorder's state: recording or not from [position] (µs) on track layer [recordLayer], or the recorder closed. */
    data class RecordState(
        val isRecording: Boolean,
        val position: Long,
        val recordLayer: Int,
        val closeRecord: Boolean = false
    )
}
