/*
 * Wraps a MultiTrackLayout for the main track. Reloading hands the sorted slots to the layout.
 * When the frame cache is enabled, it also points the layout's frame provider at the cache's
 * main-thread lookup. Selection calls remember the selected index so that a later style change can
 * be applied to the same segment.
 */
package com.ss.ugc.android.editor.track.holder

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.frame.VideoFrameCache
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.ss.ugc.android.editor.track.widget.TrackStyle

/**
 * Puts a main track's slots into a MultiTrackLayout and feeds its thumbnails from a frame cache.
 */
class VideoTrackHolder private constructor(
    private val frameCache: VideoFrameCache,
    private val layout: MultiTrackLayout
) {
    private var scrollX = 0
    private var selectedIndex = -1

    fun reloadVideoTrack(track: NLETrack, enableFrameCache: Boolean = true) {
        reloadVideoTrack(track.sortedSlots, enableFrameCache)
    }

    fun reloadVideoTrack(sortedSlots: List<NLETrackSlot>, enableFrameCache: Boolean = true) {
        // With the cache off the provider is null, so each segment draws only its grey background
        // and no thumbnails.
        layout.frameProvider = if (enableFrameCache) frameCache::mainThreadGet else null
        layout.setSlots(sortedSlots)
    }

    fun setScaleSize(scale: Double) {
        layout.requestLayout()
        layout.invalidateSegments()
    }

    /** Redraws the thumbnails in view after a scroll; onlyRefreshFile skips it when nothing moved. */
    fun updateScrollX(scrollX: Int, onlyRefreshFile: Boolean = false, mustRefresh: Boolean = false) {
        if (onlyRefreshFile && scrollX == this.scrollX && !mustRefresh) return
        this.scrollX = scrollX
        layout.invalidateSegments()
    }

    fun selectSlot(index: Int) {
        selectedIndex = index
        // Keeps the layout's current style if one is set. A first selection, where the style is
        // NONE, gets CLIP, which is the style that turns on edge trimming in the layout.
        val style = layout.getSelectedTrackStyle().takeIf { it != TrackStyle.NONE } ?: TrackStyle.CLIP
        layout.setSelected(index, style)
    }

    fun setSelectSlotStyle(style: TrackStyle) {
        // Reuses the index stored by selectSlot. While it is -1, the layout clears the selection
        // whatever style is passed.
        layout.setSelected(selectedIndex, style)
    }

    companion object {
        fun obtainVideoTrackHolder(frameCache: VideoFrameCache, layout: MultiTrackLayout): VideoTrackHolder =
            VideoTrackHolder(frameCache, layout)
    }
}
