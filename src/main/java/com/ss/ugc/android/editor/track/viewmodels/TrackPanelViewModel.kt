package com.ss.ugc.android.editor.track.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.core.isAdjustFilter
import com.ss.ugc.android.editor.track.CurrentSlotInfo
import com.ss.ugc.android.editor.track.TrackState
import com.ss.ugc.android.editor.track.data.SubTrackTypeState
import com.ss.ugc.android.editor.track.data.TrackPanelSelectState
import com.ss.ugc.android.editor.track.frame.FrameLoader
import com.ss.ugc.android.editor.track.widget.TrackConfig

/** End of the timeline and of the main track, µs. */
data class MaxTimeState(val maxTime: Long, val maxMainTrackTime: Long)

/** The picture-in-picture tracks shown as a line under the main track. */
data class DropTrackState(val tracks: List<NLETrack>?)

/**
 * Ranges [start, end] (µs) of a main track slot with its transitions: an overlapping transition
 * is shared half and half between the two slots it joins.
 */
fun getSlotTimeRangeWithTransition(timeRange: LongArray, index: Int, sortedSlots: List<NLETrackSlot>) {
    val slot = sortedSlots[index]
    val prev = sortedSlots.getOrNull(index - 1)?.endTransition
    val own = slot.endTransition
    val startCut = if (prev?.overlap == true) prev.transitionDuration / 2 else 0L
    val endCut = if (own?.overlap == true && index < sortedSlots.lastIndex) own.transitionDuration / 2 else 0L
    timeRange[0] = slot.startTime + startCut
    timeRange[1] = slot.measuredEndTime - endCut
}

/**
 * The track panel's state, made from the editor's model: the main track, the sub tracks of the
 * current sub track mode, the folded track lines, the time bounds, mute and the selection.
 */
open class TrackPanelViewModel : ViewModel() {
    var curNLEModel: NLEModel? = null
        private set
    var openVideoCover = false
    var isCanvasEdit = false
        private set

    val trackPanelState = MutableLiveData<NLEModel>()
    val mainTrackState = MutableLiveData<NLETrack>()
    val maxTimeState = MutableLiveData<MaxTimeState>()
    val subTrackList = MutableLiveData<List<NLETrack>>()
    val dropTrackState = MutableLiveData<DropTrackState>()
    val textStickerTrack = MutableLiveData<List<NLETrack>>()
    val audioTrack = MutableLiveData<List<NLETrack>>()
    val stickerTrack = MutableLiveData<List<NLETrack>>()
    val trackPanelMuteState = MutableLiveData<Boolean>()
    val trackPanelMuteEnableState = MutableLiveData<Boolean>()
    /** Height (px) of the play head line: the main track plus the sub track rows shown. */
    val playHeadState = MutableLiveData<Int>()
    val subTrackState = MutableLiveData(SubTrackTypeState(TrackState.NORMAL, 0f, 0f, 0f))
    val coverPath = MutableLiveData<String>()
    private val selectState = MutableLiveData<TrackPanelSelectState>()
    val trackSelectState: LiveData<TrackPanelSelectState> get() = selectState

    fun updateNLEModel(model: NLEModel) {
        curNLEModel = model
        trackPanelState.value = model
        val main = model.mainTrack
        if (main != null) mainTrackState.value = main
        maxTimeState.value = MaxTimeState(model.maxTargetEnd, main?.maxEnd ?: 0L)
        val subTracks = model.tracks.filter { !it.mainTrack }
        audioTrack.value = subTracks.filter { it.trackType == NLETrackType.AUDIO }
        val stickers = subTracks.filter { it.trackType == NLETrackType.STICKER }
        textStickerTrack.value = stickers.filter { it.slots.any(::isTextSlot) }
        stickerTrack.value = stickers.filter { it.slots.any { slot -> !isTextSlot(slot) } }
        dropTrackState.value = DropTrackState(subTracks.filter { it.trackType == NLETrackType.VIDEO })
        trackPanelMuteState.value = main?.getExtra(EXTRA_MAIN_TRACK_MUTE) == "true"
        trackPanelMuteEnableState.value = main?.slots?.isNotEmpty() == true
        if (openVideoCover) main?.sortedSlots?.firstOrNull()?.let { coverPath.value = FrameLoader.getFrameLoadPath(it) }
        updateSubTrackList()
        // A selected slot the model no longer holds is dropped.
        val selected = selectState.value?.slot
        if (selected != null && model.tracks.none { t -> t.slots.any { it.getUUID() == selected.getUUID() } }) {
            setSelectState(TrackPanelSelectState(true, null))
        }
    }

    /** The tracks the sub track group shows in the current mode. */
    fun updateSubTrackList() {
        val model = curNLEModel ?: return
        val subTracks = model.tracks.filter { !it.mainTrack }.sortedBy { it.layer }
        val state = subTrackState.value?.trackState ?: TrackState.NORMAL
        val list = when (state) {
            TrackState.NORMAL, TrackState.AUDIO, TrackState.AUDIORECORD -> subTracks.filter { it.trackType == NLETrackType.AUDIO }
            TrackState.PIP -> subTracks.filter { it.trackType == NLETrackType.VIDEO }
            TrackState.TEXT -> subTracks.filter { it.trackType == NLETrackType.STICKER && it.slots.any(::isTextSlot) }
            TrackState.STICKER -> subTracks.filter { it.trackType == NLETrackType.STICKER && it.slots.any { s -> !isTextSlot(s) } }
            TrackState.FILTER -> subTracks.filter { it.trackType == NLETrackType.FILTER && it.slots.any { s -> !s.isAdjustFilter() } }
            TrackState.ADJUST -> subTracks.filter { it.trackType == NLETrackType.FILTER && it.slots.any { s -> s.isAdjustFilter() } }
            TrackState.VIDEOEFFECT -> subTracks.filter { it.trackType == NLETrackType.EFFECT }
        }
        subTrackList.value = list
        val current = subTrackState.value
        if (current != null && current.isSubTrackEmpty != list.isEmpty()) subTrackState.value = current.copy(isSubTrackEmpty = list.isEmpty())
        playHeadState.value = TrackConfig.TRACK_HEIGHT + list.size * (TrackConfig.SUB_TRACK_HEIGHT + TrackConfig.TRACK_MARGIN)
    }

    fun switchSubTrackState(state: TrackState) {
        val current = subTrackState.value ?: SubTrackTypeState(state, 0f, 0f, 0f)
        subTrackState.value = current.copy(trackState = state, AfterRecording = current.trackState == TrackState.AUDIORECORD)
        updateSubTrackList()
    }

    /** Sets the selection; an equal one is not sent again unless [force]. */
    fun setSelectState(state: TrackPanelSelectState, force: Boolean = false) {
        if (!force && selectState.value == state) return
        selectState.value = state
    }

    fun setCanvasEdit(canvasEdit: Boolean) {
        isCanvasEdit = canvasEdit
    }

    /** The main track slot at [timestamp] ms (the later one on a shared edge). */
    fun getMainTrackSlotByCurrentTime(timestamp: Long): CurrentSlotInfo {
        var index = -1
        var found: NLETrackSlot? = null
        mainTrackState.value?.sortedSlots?.forEachIndexed { i, slot ->
            if (slot.startTime / 1000 <= timestamp && timestamp <= slot.measuredEndTime / 1000) {
                index = i
                found = slot
            }
        }
        return CurrentSlotInfo(index, found, timestamp * 1000)
    }

    private fun isTextSlot(slot: NLETrackSlot): Boolean =
        NLESegmentTextSticker.dynamicCast(slot.mainSegment) != null || NLESegmentTextTemplate.dynamicCast(slot.mainSegment) != null

    companion object {
        const val EXTRA_MAIN_TRACK_MUTE = "is_maintrack_mute"
    }
}

/** The editor screen's track panel view model. */
class CKTrackPanelViewModel : TrackPanelViewModel()
