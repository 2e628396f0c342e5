/*
 * Connects a MultiTrackLayout to a thumbnail cache and a VideoTrackHolder: track reloads, scroll
 * offsets and scale changes go to the holder, while tail space and selection are set on the layout
 * directly. The frame cache runs on the main dispatcher and redraws the layout's segments when it
 * calls back.
 */
package com.ss.ugc.android.editor.track.control

import android.util.Size
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.data.TrackPanelSelectState
import com.ss.ugc.android.editor.track.frame.VideoFrameCache
import com.ss.ugc.android.editor.track.holder.VideoTrackHolder
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.ss.ugc.android.editor.track.widget.TrackConfig
import com.ss.ugc.android.editor.track.widget.TrackStyle
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The main track part of the multi-track panel: its slots, thumbnails and selection.
 */
class MainTrackController(activity: FragmentActivity, private val layout: MultiTrackLayout) {
    /**
     * Sized to the thumbnail dimensions; with a SupervisorJob, a failing child coroutine in this
     * scope does not cancel its siblings.
     */
    private val frameCache = VideoFrameCache(
        Dispatchers.Main + SupervisorJob(),
        Size(TrackConfig.THUMB_WIDTH, TrackConfig.THUMB_HEIGHT)
    ) { layout.invalidateSegments() }
    private val holder = VideoTrackHolder.obtainVideoTrackHolder(frameCache, layout)

    fun updateNLETrack(track: NLETrack) {
        holder.reloadVideoTrack(track)
    }

    fun reloadVideoTrack(sortedSlots: List<NLETrackSlot>) {
        holder.reloadVideoTrack(sortedSlots)
    }

    fun updateScrollX(scrollX: Int, onlyRefreshFile: Boolean, mustRefresh: Boolean) {
        holder.updateScrollX(scrollX, onlyRefreshFile, mustRefresh)
    }

    fun setScaleSize(scale: Double) {
        holder.setScaleSize(scale)
    }

    /** Leaves room for the part of the timeline past the main track's end (µs). */
    fun addAdjustLayout(unusedDuration: Long) {
        // µs to px: 2,000,000 µs is 2000 ms times PX_MS, rounded.
        layout.setTailBlank((unusedDuration / 1000f * TrackConfig.PX_MS).roundToInt())
    }

    fun refershAllTag() {
        layout.invalidateSegments()
    }

    fun setSelectState(state: TrackPanelSelectState) {
        // The main track shows a selection only when the state targets it and has a slot; a
        // missing selectIndex becomes -1.
        if (state.updateMainTrack && state.slot != null) {
            layout.setSelected(state.selectIndex ?: -1, state.editType)
        } else {
            layout.setSelected(-1, TrackStyle.NONE)
        }
    }
}
