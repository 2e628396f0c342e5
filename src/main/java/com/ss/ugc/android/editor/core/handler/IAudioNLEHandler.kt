package com.ss.ugc.android.editor.core.handler

import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.api.params.ChangeSpeedParam

/**
 * Edits of audio tracks.
 */
interface IAudioNLEHandler {
    /** Adds the sound on the first audio track with room for it, else on a new one; null when its length is unknown. */
    fun addAudioTrack(param: AudioParam): NLETrackSlot?

    /** Speed of the selected audio slot. */
    fun changeAudioSpeed(param: ChangeSpeedParam, commitLevel: CommitLevel? = null)
}
