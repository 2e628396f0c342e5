/*
 * Adapts an ExoPlayer instance to IVideoPlayer: public overrides pass calls to private do* helpers
 * that drive ExoPlayer, and one Player.Listener turns ExoPlayer callbacks into VideoPlayerListener
 * events. Starting or seeking prepares the player lazily through the isPrepared flag, which stop
 * clears. A PlayedDuration tracker is reset on a new source, started on play, stopped on pause or
 * stop, and cleared on release. Getters catch exceptions and fall back to 0 or false. The expected
 * order is setDataSource, then play or seekTo, with release last.
 */
package com.talnenor.ui.template.play

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.Surface
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import com.ss.android.ugc.cut_log.LogUtil

class ExoVideoPlayer(context: Context) : IVideoPlayer {

  companion object {
    const val TAG = "ExoVideoPlayer"
  }

  private val mediaPlayer: ExoPlayer = ExoPlayer.Builder(context).build()

  private val playedDurationInternal = PlayedDuration()
  private var isDataSourceValid = true
  /**
   * Set true as soon as prepare is issued, not when the media is ready. Readiness is reported
   * later through STATE_READY.
   */
  override var isPrepared = false

  private fun log(msg: String) {
    LogUtil.d("Player", msg)
  }

  override fun setVideoListener(listener: VideoPlayerListener) {
    listenerVideo = listener
  }

  /**
   * Prepares first if needed, then seeks to msec milliseconds in window 0.
   */
  private fun doSeekTo(msec: Int) {
    if (!isPrepared) {
      doPrepare()
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mediaPlayer.seekTo(0, msec.toLong())
    } else {
      mediaPlayer.seekTo(0, msec.toLong())
    }
    log("seek to $msec")
  }


  private fun doSetDataSource(path: String) {
    // Clears the played time so the total counts only the new source.
    playedDurationInternal.reset()
    val mediaSource = MediaItem.fromUri(path)
    LogUtil.d(TAG, Thread.currentThread().name)
    mediaPlayer.setMediaItem(mediaSource)
    log("setDataSource $path")
  }

  private fun doStop() {
    playedDurationInternal.stop()
    mediaPlayer.stop()
    // A stopped ExoPlayer returns to idle and needs prepare again. Clearing the flag makes the
    // next doStart or doSeekTo prepare it.
    isPrepared = false
    listenerVideo?.onStop()
    log("stop")
  }

  private fun doPause() {
    playedDurationInternal.stop()
    mediaPlayer.pause()
    // Pause also reports onStop, so the listener sees no difference between a pause and a stop.
    listenerVideo?.onStop()
    log("pause")
  }

  private fun doPrepare() {
    mediaPlayer.prepare()
    isPrepared = true
    log("prepare")
  }

  private fun doStart() {
    if (!isPrepared) {
      doPrepare()
    }
    playedDurationInternal.start()
    mediaPlayer.play()
    listenerVideo?.onStart()
    log("play")
  }

  private fun doStart(start: Int) {
    if (!isPrepared) {
      doPrepare()
    }
    // Seeks before play so playback begins at start ms. For example, play(1500) starts 1.5 s into
    // window 0.
    mediaPlayer.seekTo(0, start.toLong())
    playedDurationInternal.start()
    mediaPlayer.play()
    listenerVideo?.onStart()
    log("play")
  }

  private fun doRelease() {
    // Stops first so the tracker halts and the listener gets onStop before the tracker is cleared
    // and the player is released. The player can't be used after release.
    doStop()
    playedDurationInternal.clear()
    mediaPlayer.release()
    log("release")
  }

  private fun doSetLooping(looping: Boolean) {
    if (looping) {
      mediaPlayer.repeatMode = Player.REPEAT_MODE_ONE
    } else {
      mediaPlayer.repeatMode = Player.REPEAT_MODE_OFF
    }
  }

  private var listenerVideo: VideoPlayerListener? = null
    private set


  init {
    // Registered once at construction. Each callback reads listenerVideo when the event fires, so
    // setVideoListener may be called after construction.
    mediaPlayer.addListener(object : Player.Listener {
      override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        listenerVideo?.onError()
      }

      override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        listenerVideo?.onVideoSizeChanged(this@ExoVideoPlayer, videoSize.width, videoSize.height)
      }

      @SuppressLint("SwitchIntDef")
      override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // IDLE and BUFFERING are ignored. STATE_READY can recur after buffering or a seek, so
        // onPrepared may fire more than once.
        when (playbackState) {
          Player.STATE_READY -> {
            listenerVideo?.onPrepared(this@ExoVideoPlayer)
          }
          Player.STATE_ENDED -> {
            listenerVideo?.onCompletion()
          }
        }
      }

      override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        listenerVideo?.onRenderStart()
      }
    })
  }

  override fun setSurface(surface: Surface) {
    try {
      // Skips an invalid surface with a log entry. Any exception from setVideoSurface is logged
      // and not thrown.
      if (!surface.isValid) {
        LogUtil.e(TAG, "surface invalid, maybe has been release")
        return
      }
      mediaPlayer.setVideoSurface(surface)
    } catch (e: Exception) {
      LogUtil.e(TAG, "setSurface error, $e")
    }
  }

  override fun setDataSource(path: String) {
    doSetDataSource(path)
  }

  override fun play() {
    if (!isDataSourceValid) {
      LogUtil.e(TAG, "dataSource not valid, can not play")
      return
    }
    doStart()
  }

  override fun play(start: Int) {
    if (!isDataSourceValid) {
      LogUtil.e(TAG, "dataSource not valid, can not play")
      return
    }
    doStart(start)
  }

  override fun pause() {
    doPause()
  }

  override fun stop() {
    doStop()
  }

  override fun release() {
    doRelease()
  }

  override fun seekTo(time: Int) {
    doSeekTo(time)
  }

  /**
   * ExoPlayer reports milliseconds as Long. toInt narrows the value to Int.
   */
  override fun getCurrentPosition() = try {
    mediaPlayer.currentPosition.toInt()
  } catch (e: Exception) {
    0
  }

  override fun getDuration() = try {
    mediaPlayer.duration.toInt()
  } catch (e: Exception) {
    0
  }


  override fun getPlayedDuration() = playedDurationInternal.getPlayedDuration()

  /**
   * Only REPEAT_MODE_ONE counts as looping, so REPEAT_MODE_ALL reads as false.
   */
  override fun isLooping() = try {
    mediaPlayer.repeatMode == Player.REPEAT_MODE_ONE
  } catch (e: Exception) {
    false
  }

  override fun setLooping(value: Boolean) {
    doSetLooping(value)
  }

  override fun getVideoWidth() = try {
    // videoFormat is null until a video track is selected. The !! then throws, and the catch
    // returns 0.
    mediaPlayer.videoFormat!!.width
  } catch (e: Exception) {
    0
  }

  override fun getVideoHeight() = try {
    mediaPlayer.videoFormat!!.height
  } catch (e: Exception) {
    0
  }

  override fun isPlaying() = try {
    mediaPlayer.isPlaying
  } catch (e: Exception) {
    false
  }
}
