package com.ss.ugc.android.editor.track

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.data.SelectType
import com.ss.ugc.android.editor.track.widget.HorizontallyState

/**
 * What the track panel asks of the editor. Times of slots are in microseconds unless a name says
 * otherwise; main track clip values are in milliseconds.
 */
interface TrackPanelActionListener {
    fun onScale(scale: Float) {}
    fun onScaleBegin() {}
    fun onScaleEnd() {}
    fun onClipMainToMinDuration() {}
    fun onTransitionClick(slot: NLETrackSlot, nextSlot: NLETrackSlot) {}
    fun onMainTrackDragBegin() {}
    fun onMainTrackMoveSlot(slot: NLETrackSlot, fromIndex: Int, toIndex: Int) {}
    fun onMainTrackDragEnd(fromIndex: Int, toIndex: Int) {}
    /** A main track clip: source start and duration in ms, side 0 = left edge, 1 = right edge. */
    fun onStartAndDuration(slot: NLETrackSlot, start: Int, duration: Int, side: Int) {}
    fun onKeyframeSelected(slot: NLETrackSlot?) {}
    fun getSelectedKeyframe(): NLETrackSlot? = null
    fun onClipStart(slot: NLETrackSlot) {}
    /** While a sub slot edge is dragged: its duration and the time to show, both in ms. */
    fun onClip(slotDuration: Long, seekPosition: Long) {}
    /** A sub slot clip: start shift and new duration in microseconds. */
    fun onClipEnd(slot: NLETrackSlot, startDiff: Long, duration: Long) {}
    /** A sub slot dropped at a new start (µs) on the track of layer toTrackIndex. */
    fun onMove(
        fromTrackIndex: Int,
        toTrackIndex: Int,
        slot: NLETrackSlot,
        newStart: Long,
        curPosition: Long,
        newDuration: Long,
        isInsert: Boolean
    ) {}
    fun mobSubTrackClipEvent(state: HorizontallyState, slot: NLETrackSlot, dragType: Int) {}
    fun onClickBlankArea() {}
    fun onAudioMuteClick(isAllMute: Boolean, needUpdate: Boolean) {}
    fun onVideoPositionChanged(seekInfo: SeekInfo) {}
    fun switchPreviewEditType(isClip: Boolean, track: NLETrack) {}
}

/**
 * What the track controller tells the editor screen.
 */
interface TrackPanelControlListener {
    val trackPanelListener: TrackPanelActionListener
    fun onSegmentSelect(track: NLETrack?, slot: NLETrackSlot?, selectType: SelectType)
    fun showOrHideNullAudioTrack() {}
}

/**
 * What the panel asks of its controller.
 */
interface TrackPanelInnerListener {
    fun updateScrollX(scrollX: Int, onlyRefreshFile: Boolean, mustRefresh: Boolean)
    fun unSelectSlot()
    fun unSelectSlotIfNeed(timestamp: Long)
    fun callSubTrackListUpdate()
    fun setScaleSize(scale: Double)
}
