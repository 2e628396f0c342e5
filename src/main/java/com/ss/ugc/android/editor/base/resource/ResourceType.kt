package com.ss.ugc.android.editor.base.resource

/**
 * Kinds of the resources the editor applies.
 */
object ResourceType {
    /** The game play applied to a slot. */
    enum class GamePlayType {
        _3D,
        SILKY_SPEED
    }
}
