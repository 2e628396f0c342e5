/*
 * Keeps an editable copy of the selected audio slot's beats, taken from its extras when the view
 * model is created. The copy holds the two automatic lists, the chosen model and the manual list.
 * Each change rebuilds a BeatState from the automatic list of the current model plus the manual
 * beats and posts it. sampleBeats replaces both automatic lists from AudioBeatManager. Nothing
 * reaches the slot until saveBeatsData writes the lists back as comma-separated extras.
 */
package com.ss.ugc.android.editor.main.bottom.panel.audio

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.components.base.data.LoadingState
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.track.control.AudioBeatModel
import com.ss.ugc.android.editor.track.control.AudioBeatsHelper
import kotlinx.coroutines.launch

/**
 * The beats of the selected audio slot while the beats panel is open: the chosen automatic model
 * (its beats come from [AudioBeatManager], seconds turned into µs of the source) and the user's
 * own beats; [saveBeatsData] writes them back into the slot's extras.
 */
class AudioBeatsViewModel(val nleEditorContext: NLEEditorContext) : ViewModel() {

    /** The model shown and all beats (automatic of that model + manual), µs, in time order. */
    data class BeatState(val model: AudioBeatModel, val beats: List<Long>)

    /**
     * The slot is captured once, so a later change of selection does not retarget this instance.
     */
    private val slot: NLETrackSlot? = nleEditorContext.selectedTrackSlot
    private var model = slot?.let { AudioBeatsHelper.getBeatModel(it) } ?: AudioBeatModel.NONE
    private var beatsI = parse(slot?.getExtra(AudioBeatsHelper.EXTRA_BEATS_I))
    private var beatsII = parse(slot?.getExtra(AudioBeatsHelper.EXTRA_BEATS_II))
    /**
     * Entries that are not numbers are dropped, and a missing extra gives an empty list.
     */
    private val manual = parse(slot?.getExtra(AudioBeatsHelper.EXTRA_MANUAL_BEATS)).toMutableList()

    /**
     * Must stay below the fields that state() reads; those fields are initialised in declaration
     * order and would not be set yet if this came first.
     */
    private val beatState = MutableLiveData(state())
    val curBeatStateLiveData: LiveData<BeatState> = beatState

    private val loading = MutableLiveData<LoadingState<List<Long>>>()
    val loadingState: LiveData<LoadingState<List<Long>>> = loading

    private fun parse(value: String?): List<Long> =
        value?.split(',')?.mapNotNull { it.trim().toLongOrNull() } ?: emptyList()

    private fun state(): BeatState {
        val auto = when (model) {
            AudioBeatModel.BEAT_MODEL_I -> beatsI
            AudioBeatModel.BEAT_MODEL_II -> beatsII
            AudioBeatModel.NONE -> emptyList()
        }
        return BeatState(model, (auto + manual).distinct().sorted())
    }

    /** Asks for the automatic beats of the slot's audio and shows those of [beatModel]. */
    fun sampleBeats(beatModel: AudioBeatModel) {
        // With no audio segment or no activity, the call returns without posting any loading
        // state.
        val path = NLESegmentAudio.dynamicCast(slot?.mainSegment)?.resource?.resourceFile ?: return
        val context = nleEditorContext.activity ?: return
        loading.value = LoadingState.Loading
        viewModelScope.launch {
            try {
                val (first, second) = AudioBeatManager.getInstance(context).getAutoAudioBeats(path)
                beatsI = toMicros(first)
                beatsII = toMicros(second)
                // The model changes only after a successful fetch; on failure the previous model
                // and lists stay as they were.
                model = beatModel
                val current = state()
                beatState.value = current
                loading.value = LoadingState.Success(current.beats)
            } catch (e: Exception) {
                loading.value = LoadingState.Failed(e)
            }
        }
    }

    /**
     * Turns seconds into microseconds: "0.5, 1.25" becomes [500000, 1250000]. Entries that are not
     * numbers are skipped.
     */
    private fun toMicros(seconds: String): List<Long> =
        seconds.split(',').mapNotNull { it.trim().toDoubleOrNull() }.map { (it * 1_000_000).toLong() }

    fun clearAutoBeats() {
        model = AudioBeatModel.NONE
        beatState.value = state()
    }

    fun addBeat(time: Long) {
        // Adding an existing beat again does not create a duplicate.
        if (time !in manual) manual.add(time)
        beatState.value = state()
    }

    /** Removes [time] from the user's beats and from the automatic lists. */
    fun removeBeat(time: Long) {
        manual.remove(time)
        // Removing the beat from both automatic lists keeps it gone after switching models and
        // after saving.
        beatsI = beatsI - time
        beatsII = beatsII - time
        beatState.value = state()
    }

    /**
     * Writes only the slot's extras; nothing here commits the edit.
     */
    fun saveBeatsData() {
        val slot = slot ?: return
        slot.setExtra(AudioBeatsHelper.EXTRA_BEAT_MODEL, model.name)
        slot.setExtra(AudioBeatsHelper.EXTRA_BEATS_I, beatsI.joinToString(","))
        slot.setExtra(AudioBeatsHelper.EXTRA_BEATS_II, beatsII.joinToString(","))
        slot.setExtra(AudioBeatsHelper.EXTRA_MANUAL_BEATS, manual.joinToString(","))
    }

    companion object {
        /**
         * Scoped to the fragment, so the beats copy lasts as long as the panel and is read again
         * from the slot the next time it is created.
         */
        fun get(fragment: Fragment): AudioBeatsViewModel =
            ViewModelProvider(fragment, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AudioBeatsViewModel(ContextProvider.get(fragment.requireActivity())) as T
            }).get(AudioBeatsViewModel::class.java)
    }
}
