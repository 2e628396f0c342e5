package com.ss.ugc.android.editor.main.bottom.panel.audio.model

/**
 * The beats found in an audio file: each one's kind (0 and 1 the stronger ones) and its time in
 * seconds.
 */
class BeatResult(val beats: List<Beat> = emptyList()) {
    class Beat(val beat: Int, val time: Float)
}
