package com.ss.ugc.android.editor.track

/**
 * Which kind of sub track the track panel shows expanded; NORMAL shows the main track only.
 */
enum class TrackState {
    NORMAL,
    AUDIO,
    AUDIORECORD,
    PIP,
    STICKER,
    TEXT,
    FILTER,
    ADJUST,
    VIDEOEFFECT
}
