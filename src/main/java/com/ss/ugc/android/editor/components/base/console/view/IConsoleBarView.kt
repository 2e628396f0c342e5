package com.ss.ugc.android.editor.components.base.console.view

import android.view.View
import com.ss.ugc.android.editor.components.base.console.PlayViewState

/**
 * The view of the console bar: the ids of its controls (null: the bar has none) and how it shows
 * their state and the play times (ms).
 */
interface IConsoleBarView {
    fun onCreateView(): View

    fun getPlayViewId(): Int?

    fun getFullScreenViewId(): Int?

    fun getExceedLimitHintViewId(): Int?

    fun getExtensionViewIds(): List<Int>?

    fun getUndoViewId(): Int?

    fun getRedoViewId(): Int?

    fun getKeyFrameViewId(): Int?

    fun updateKeyframeIcon(supportKeyframe: Boolean, hasKeyframe: Boolean)

    fun onViewStateChanged(targetView: View, enable: Boolean)

    fun onPlayViewStateChanged(state: PlayViewState)

    fun onCurrentPlayTimeChanged(currentPlayTime: Long, maxLimitTimeMills: Long?)

    fun onTotalPlayTimeChanged(totalPlayTime: Long, maxLimitTimeMills: Long?)
}
