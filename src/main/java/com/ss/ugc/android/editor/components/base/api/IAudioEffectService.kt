package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.Fragment
import com.bytedance.news.common.service.manager.IService

/**
 * A host's own audio effect page, shown in place of the editor's.
 */
interface IAudioEffectService : IService {
    fun getAudioEffectFragment(): Fragment?
}
