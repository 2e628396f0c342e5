package com.ss.ugc.android.editor.main.bottom.panel.record

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.api.ISoundRecordService

/**
 * Sound recording in the editor: the record page, and the recording's wave and state as the
 * activity's [SoundRecordViewModel] reports them.
 */
@ServiceImpl
class SoundRecordService : ISoundRecordService {
    override fun showAudioRecordFragment(): Fragment = SoundRecordFragment()

    override fun recordWavePointsChanged(activity: FragmentActivity, onChanged: (MutableList<Float>) -> Unit) {
        SoundRecordViewModel.get(activity).wavePoints.observe(activity) { onChanged(it) }
    }

    override fun recordStateChanged(activity: FragmentActivity, onChanged: (ISoundRecordService.RecordState) -> Unit) {
        SoundRecordViewModel.get(activity).state.observe(activity) { onChanged(it) }
    }
}
