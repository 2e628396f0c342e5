package com.ss.ugc.android.editor.components.base.console

/**
 * A control of the console bar used.
 */
enum class ConsoleBarEvent {
    PLAY,
    PAUSE,
    UNDO,
    REDO,
    FULL_SCREEN,
    KEY_FRAME
}
