package com.ss.ugc.android.editor.components.base.console

/**
 * What the play control shows: PLAY while the preview plays.
 */
enum class PlayViewState {
    PLAY,
    PAUSE
}
