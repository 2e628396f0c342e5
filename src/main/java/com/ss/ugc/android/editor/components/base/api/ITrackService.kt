package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.control.MultiTrackController
import com.ss.ugc.android.editor.track.viewmodels.TrackPanelViewModel

/**
 * The editor's track panel, bound to the screen's panel view and view model by init.
 */
interface ITrackService : IService {
    val multiTrackController: MultiTrackController?

    fun init(activity: FragmentActivity, trackPanel: TrackPanel, trackPanelViewModel: TrackPanelViewModel)
}
