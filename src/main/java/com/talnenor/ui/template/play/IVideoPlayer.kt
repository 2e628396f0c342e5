/*
 * Declares the preview player and its event listener, plus PlayedDuration, a wall-clock counter of
 * the time between start and stop calls, summed over several plays.
 */
package com.talnenor.ui.template.play

import android.view.Surface

/**
 * A video player for the template feed's previews. Times in ms.
 */
interface IVideoPlayer {
    val isPrepared: Boolean

    fun setVideoListener(listener: VideoPlayerListener)
    fun setSurface(surface: Surface)
    fun setDataSource(path: String)
    fun play()
    fun play(start: Int)
    fun pause()
    fun stop()
    fun release()
    fun seekTo(time: Int)
    fun getCurrentPosition(): Int
    fun getDuration(): Int
    fun getPlayedDuration(): Long
    fun isLooping(): Boolean
    fun setLooping(value: Boolean)
    fun getVideoWidth(): Int
    fun getVideoHeight(): Int
    fun isPlaying(): Boolean
}

interface VideoPlayerListener {
    fun onPrepared(player: IVideoPlayer)
    fun onStart()
    fun onStop()
    fun onCompletion()
    fun onError()
    fun onRenderStart()
    fun onVideoSizeChanged(player: IVideoPlayer, width: Int, height: Int)
}

/**
 * Time actually played (ms): runs between start and stop, reset for a new item.
 */
class PlayedDuration {
    private var total = 0L
    /**
     * -1 means no interval is running.
     */
    private var startedAt = -1L

    /**
     * A second start while running keeps the first start time.
     */
    fun start() {
        if (startedAt < 0) startedAt = System.currentTimeMillis()
    }

    /**
     * A stop while nothing is running adds nothing.
     */
    fun stop() {
        if (startedAt >= 0) total += System.currentTimeMillis() - startedAt
        startedAt = -1
    }

    fun reset() {
        total = 0
        startedAt = -1
    }

    fun clear() = reset()

    /**
     * Includes the running interval: 3000 ms stored plus a start 500 ms ago gives 3500.
     */
    fun getPlayedDuration(): Long =
        total + if (startedAt >= 0) System.currentTimeMillis() - startedAt else 0
}
