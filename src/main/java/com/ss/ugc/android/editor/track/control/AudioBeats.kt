package com.ss.ugc.android.editor.track.control

import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/** Which automatic beat list an audio slot shows: none, the strong beats, or every beat. */
enum class AudioBeatModel {
    NONE,
    BEAT_MODEL_I,
    BEAT_MODEL_II
}

/**
 * Beats of an audio slot, kept as extras of the slot: the chosen automatic model, each model's
 * beat list and the beats the user added, all times in µs of the source, comma-separated.
 */
object AudioBeatsHelper {
    const val EXTRA_BEAT_MODEL = "audio_beat_model"
    const val EXTRA_BEATS_I = "audio_beats_model_1"
    const val EXTRA_BEATS_II = "audio_beats_model_2"
    const val EXTRA_MANUAL_BEATS = "audio_beats_manual"

    fun getBeatModel(slot: NLETrackSlot): AudioBeatModel =
        AudioBeatModel.values().firstOrNull { it.name == slot.getExtra(EXTRA_BEAT_MODEL) } ?: AudioBeatModel.NONE

    private fun parse(value: String?): List<Long> =
        value?.split(',')?.mapNotNull { it.trim().toLongOrNull() } ?: emptyList()

    /** The beats of the chosen model and the user's own, without repeats, in time order. */
    fun getAllAudioBeats(slot: NLETrackSlot): List<Long> {
        val auto = when (getBeatModel(slot)) {
            AudioBeatModel.BEAT_MODEL_I -> parse(slot.getExtra(EXTRA_BEATS_I))
            AudioBeatModel.BEAT_MODEL_II -> parse(slot.getExtra(EXTRA_BEATS_II))
            AudioBeatModel.NONE -> emptyList()
        }
        return (auto + parse(slot.getExtra(EXTRA_MANUAL_BEATS))).distinct().sorted()
    }
}
