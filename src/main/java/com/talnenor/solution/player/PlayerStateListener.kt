/*
 * Carries player events to the caller: integer state codes 1001 to 1007, progress, end of
 * playback, errors with a text detail, and the first rendered frame.
 */
package com.talnenor.solution.player

/**
 * 播放器状态监听器
 */
interface PlayerStateListener {
    companion object {
        const val PLAYER_STATE_IDLE = 1001
        const val PLAYER_STATE_PREPARED = 1002
        /**
         * MediaPlayer reports this code as PLAYER_STATE_PREPARED, so listeners do not receive it
         * from that player.
         */
        const val PLAYER_STATE_VE_PREPARED = 1003
        const val PLAYER_STATE_PAUSED = 1004
        const val PLAYER_STATE_PLAYING = 1005
        const val PLAYER_STATE_ERROR = 1006
        const val PLAYER_STATE_DESTROYED = 1007
    }

    fun onPlayProgress(process: Long)
    fun onPlayEof()
    fun onPlayError(what: Int, extra: String)
    fun onChanged(state: Int)
    fun onFirstFrameRendered()
}
