package com.ss.ugc.android.editor.main.bottom.panel.audio.model

import com.ss.ugc.android.editor.base.network.BaseResponse

/**
 * The algorithms service's answer to a "beat_tracking" request: data.content holds the beats.
 */
class AudioBeatsSampleResponse : BaseResponse<AudioBeatsSampleResponse.Data>() {
    class Data(val content: BeatResult)
}
