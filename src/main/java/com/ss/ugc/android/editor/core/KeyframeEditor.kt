package com.ss.ugc.android.editor.core

import androidx.lifecycle.MutableLiveData
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.mediapublic.util.KeyframeCalculate

/**
 * Keyframes of the selected slot. A keyframe is a copy of the slot whose startTime is its offset
 * (µs) from the slot start; one within the keyframe time range of the playhead is "at" it.
 */
class KeyframeEditor(private val editorContext: IEditorContext) {
    /** The keyframe last added, updated or tapped on the track. */
    val selectKeyframe = MutableLiveData<NLETrackSlot?>()

    /** How close (ms) the playhead must be to a keyframe to edit it. */
    private var keyframeTimeRange = 100L

    fun setKeyframeTimeRange(range: Long) {
        keyframeTimeRange = range
    }

    /** The selected slot has keyframes, so changes to it go into a keyframe. */
    fun hasKeyframe(): Boolean = editorContext.selectedTrackSlot?.keyframes?.isNotEmpty() == true

    /** Drops the slot's keyframes that its new range leaves out. */
    fun adjustKeyFrame(slot: NLETrackSlot) {
        slot.keyframes.filter { it.startTime < 0 || it.startTime > slot.duration }.forEach { slot.dropKeyframe(it) }
    }

    /**
     * Writes the selected slot's present state into the keyframe at the playhead, adding one when
     * none is there.
     */
    fun addOrUpdateKeyframe() {
        val slot = editorContext.selectedTrackSlot ?: return
        val offset = editorContext.currentPosition.toMicro() - slot.startTime
        if (offset < 0 || offset > slot.duration) return
        val state = NLETrackSlot.dynamicCast(slot.deepClone(true)) ?: return
        state.keyframes.clear()
        state.keyframesUUIDList.clear()
        state.startTime = offset
        state.endTime = offset
        val existing = slot.keyframes.firstOrNull { Math.abs(it.startTime - offset) <= keyframeTimeRange.toMicro() }
        if (existing != null) slot.dropKeyframe(existing)
        slot.addKeyframe(state)
        selectKeyframe.postValue(state)
    }

    /** Puts the volume interpolated between the selected slot's keyframes at [timeUs] into the slot. */
    fun updateSlotFromLocal(timeUs: Long) {
        val slot = editorContext.selectedTrackSlot ?: return
        val volume = KeyframeCalculate().getKeyframeVolume(slot, timeUs) ?: return
        NLESegmentAudio.dynamicCast(slot.mainSegment)?.volume = volume
    }

    fun isSelectedSlotAudioEnable(): Boolean =
        editorContext.selectedTrackSlot?.let { NLESegmentVideo.dynamicCast(it.mainSegment) }?.enableAudio ?: true

    private fun NLETrackSlot.dropKeyframe(keyframe: NLETrackSlot) {
        keyframes.remove(keyframe)
        keyframesUUIDList.remove(keyframe.uuid)
    }
}
