package com.ss.ugc.android.editor.components.track

import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.api.ITrackService
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.control.MultiTrackController
import com.ss.ugc.android.editor.track.viewmodels.TrackPanelViewModel

/**
 * The track panel of the editor screen last set up: a MultiTrackController over its panel,
 * following the activity's lifecycle.
 */
@ServiceImpl
class TrackService : ITrackService {
    override var multiTrackController: MultiTrackController? = null
        private set

    override fun init(activity: FragmentActivity, trackPanel: TrackPanel, trackPanelViewModel: TrackPanelViewModel) {
        multiTrackController = MultiTrackController(activity, trackPanel, trackPanelViewModel).also {
            activity.lifecycle.addObserver(it)
        }
    }
}
