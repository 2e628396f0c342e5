package com.ss.ugc.android.editor.components.base.model

/**
 * What a picked sound is: a song (music track) or a sound effect.
 */
enum class MusicType {
    SONG,
    EFFECT
}
