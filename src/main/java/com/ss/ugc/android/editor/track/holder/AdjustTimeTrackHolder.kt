package com.ss.ugc.android.editor.track.holder

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.frame.VideoFrameCache
import com.ss.ugc.android.editor.track.lite.AdjustTimeVideoTrack

/**
 * Puts a track into the lite panel's AdjustTimeVideoTrack; its window starts at a slot's time
 * range.
 */
class AdjustTimeTrackHolder(
    private val frameCache: VideoFrameCache,
    private val trackView: AdjustTimeVideoTrack
) {
    private var scale = 1f

    fun setScaleSize(scale: Float) {
        this.scale = scale
        trackView.requestLayout()
    }

    /** [offset] px of lead-in before the track; the view adds its handle width already. */
    fun reloadVideoTrack(track: NLETrack, enableFrameCache: Boolean, offset: Float) {
        trackView.translationX = offset
        trackView.setTrack(track)
        if (!enableFrameCache) frameCache.release()
    }

    fun setTimeClip(slot: NLETrackSlot) {
        trackView.setClip(slot.startTime, slot.measuredEndTime)
    }
}
