package com.bytedance.ies.talnenor.util

/**
 * Gameplay a template slot asks for, by name in the slot's "processor_game_play_type" extra.
 */
enum class GamePlayType {
    UNKNOWN,
    SILKY_SPEED
}
