/*
 * Holds the speed panel's state and applies speed changes to the editor. Panel intents enter
 * through dispatch and only rewrite the LiveData state. The public changeSpeed overload pushes a
 * speed onto the selected slot, fixes up the affected track, then ends with a single done or
 * commit. updateCurrentSpeed reloads the state from a selected audio segment.
 */
package com.ss.ugc.android.editor.main.bottom.panel.speed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.viewmodel.BaseEditorViewModel
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.ChangeSpeedParam
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.handler.IChangeSpeedListener
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import com.ss.ugc.android.editor.core.commit
import com.ss.ugc.android.editor.core.done
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.nleTrackType
import com.ss.ugc.android.editor.core.setVariable

class NormalSpeedViewModel(activity: FragmentActivity) :
    BaseEditorViewModel(activity) {
    /**
     * Starts at 1.0 speed with tone kept and neeDone false, until updateCurrentSpeed or an intent
     * replaces it.
     */
    private val _normalSpeedViewState =
        MutableLiveData(
            NormalSpeedViewState(
                true,
                1.0f,
                false
            )
        )
    val normalSpeedViewState: LiveData<NormalSpeedViewState> = _normalSpeedViewState

    /**
     * The when is used as an expression over a sealed class, so a new intent subtype will not
     * compile until it is handled here.
     */
    fun dispatch(action: NormalSpeedIntent) =
        when (action) {
            NormalSpeedIntent.ToneIconClicked -> {
                changeToneState()
            }
            is NormalSpeedIntent.SpeedSelected -> {
                changeSpeed(action.speed)
            }
        }

    fun updateCurrentSpeed() {
        val selectedTrackSlot = nleEditorContext.selectedTrackSlot
        val audio = NLESegmentAudio.dynamicCast(selectedTrackSlot?.mainSegment)
        // When the cast gives null the previous state stays; a state loaded here always has
        // neeDone false.
        if (audio != null) {
            _normalSpeedViewState.value =
                NormalSpeedViewState(audio.keepTone, audio.absSpeed, false)
        }
    }

    private fun changeToneState() {
        val nLastState = _normalSpeedViewState.value
        nLastState?.let {
            // Tone can only be kept at speeds up to 5x
            val keepTone =
                !(it.currentSpeed > 5.0f || it.keepTone)
            // At speeds up to 5 this toggles the flag: at 2x, true becomes false and false becomes
            // true. Above 5x, for example 6x, it is forced to false.
            _normalSpeedViewState.value =
                it.copy(keepTone = keepTone, neeDone = true)
        }
    }

    private fun changeSpeed(selectedSpeed: Float) {
        // Picking a speed resets the tone flag instead of keeping the old choice: 3x gives true,
        // 8x gives false. Only the state changes here; the editor is not called.
        val keepTone = (selectedSpeed > 5.0f).not()
        _normalSpeedViewState.value =
            _normalSpeedViewState.value?.copy(
                keepTone = keepTone,
                currentSpeed = selectedSpeed,
                neeDone = true
            )
    }

    /**
     * Applies the speed to the selected slot. Edits run with CommitLevel.NONE, so the one done or
     * commit at the end records the speed change and the track fix-ups together.
     */
    fun changeSpeed(
        speed: Float? = null,
        keepTone: Boolean? = null,
        keepPlay: Boolean = false,
        neeDone: Boolean = true,
        isMatchMainTrack: Boolean = true
    ) {
        // Without a selected slot, segment or resource, nothing is changed or committed.
        val resourceType = nleEditorContext.selectedTrackSlot?.mainSegment?.resource?.resourceType
            ?: return

        val param = ChangeSpeedParam(
            speed,
            keepTone,
            keepPlay,
            object : IChangeSpeedListener {
                // Left empty, so nothing runs on this callback.
                override fun onTimeSpeedChangeCallback() {
                }
            }
        )
        when (resourceType) {
            NLEResType.VIDEO -> nleEditorContext.editor.changeSpeed(
                param,
                CommitLevel.NONE
            )
            // Audio kinds and every other non-video resource go through changeAudioSpeed.
            NLEResType.ALGORITHM_AUDIO,
            NLEResType.AUDIO,
            NLEResType.SOUND -> nleEditorContext.editor.changeAudioSpeed(
                param,
                CommitLevel.NONE
            )
            else -> nleEditorContext.editor.changeAudioSpeed(
                param,
                CommitLevel.NONE
            )
        }
        // Track fix-ups run after the speed edit because they read the slot's updated measured
        // times.
        nleEditorContext.selectedTrackSlot?.let {
            val track = nleEditorContext.getNLEModel().getTrackBySlot(it)
            if (track != null) {
                if (track.nleTrackType() == NLETrackType.AUDIO) {
                    modifyExtraAfterAudioSpeed(track)
                    adjustAfterAudioSpeed(track, it, isMatchMainTrack)
                } else if (track.nleTrackType() == NLETrackType.VIDEO) adjustAfterVideoSpeed(
                    isMatchMainTrack
                )
            }
        }
        if (neeDone) nleEditorContext.done() else nleEditorContext.commit()
    }

    fun adjustAfterAudioSpeed(
        track: NLETrack,
        slot: NLETrackSlot,
        isMatchMainTrack: Boolean
    ) {
        // Only audio tracks not tagged ORIGIN are clipped or moved.
        if (track.nleTrackType() == NLETrackType.AUDIO && track.getExtra(
                "AudioTrackType"
            ) != "ORIGIN"
        ) {
            // End times are compared after integer division by 1000, so differences under 1000
            // units are ignored: 10_000_900 and 10_000_100 both give 10_000. A longer slot is
            // clipped to the main track only when isMatchMainTrack is true.
            if (slot.measuredEndTime / 1000 > nleEditorContext.mainTrack.measuredEndTime / 1000) {
                if (isMatchMainTrack) {
                    slot.measuredEndTime = nleEditorContext.mainTrack.measuredEndTime
                    slot.endTime = nleEditorContext.mainTrack.measuredEndTime
                }
            }

            val slotListSize = track.sortedSlots.size;
            var curIndex = track.sortedSlots.indexOf(slot)
            // Stops when the slot is not in the sorted list or is the last one, since then there
            // is no right neighbour.
            if (curIndex < 0 || curIndex >= slotListSize - 1) {
                return
            }

            val rightSlot = track.sortedSlots[curIndex+1]

            if (slot.measuredEndTime > rightSlot.measuredStartTime) {
                //音效挤到右边时，插入音轨到上一层
                EditorCoreUtil.insertNewTrack(
                    track,
                    slot,
                    track.layer + 1,
                    nleEditorContext.getNLEModel()
                )
                // Signals selection of the moved slot through the select_slot_event variable.
                nleEditorContext.setVariable("select_slot_event", SelectSlotEvent(slot))
            }
        }
    }

    fun modifyExtraAfterAudioSpeed(track: NLETrack) {
        // 如果音乐轨被修改倍速，则修改标签
        if (track.getExtra("AudioTrackType") == "BGM") {
            track.setExtra(
                "AudioTrackType",
                "EDITOR_MUSIC"
            )
        }
        // Marks the track as speed-edited. The flag is written once and then left as it is.
        if (!track.hasExtra("track_extra_is_audio_edit_speed")) {
            track.setExtra("track_extra_is_audio_edit_speed", "true")
        }
    }

    fun adjustAfterVideoSpeed(isMatchMainTrack: Boolean) {
        // Works on the context's selected track, not on a track passed by the caller.
        nleEditorContext.selectedTrack?.let {
            if (!it.hasExtra("track_extra_is_video_edit_speed")) {
                it.setExtra("track_extra_is_video_edit_speed", "true")
            }
            if (it.mainTrack) {
                if (isMatchMainTrack) {
                    // After a main-track speed change, the main track is re-sorted before the loop
                    // BGM is refilled and the sticker durations are fixed against the model.
                    nleEditorContext.mainTrack.timeSort()
                    EditorCoreUtil.fillLoopBGMTrack(nleEditorContext.getNLEModel())
                    EditorCoreUtil.fixStickerTrackDuration(nleEditorContext.getNLEModel())
                }
            }
        }
    }
}
