package com.ss.ugc.android.editor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.ies.nle.editor_jni.INLEListenerCommon
import com.bytedance.ies.nle.editor_jni.NLESeekFlag
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.ss.android.dalrivio.VEEditor
import com.ss.android.dalrivio.VEEditorFactory
import com.ss.ugc.android.editor.core.listener.IVEReverseListener
import java.io.File

/**
 * The preview player of an editing session, over the media session's player. Positions it gives
 * and takes are in milliseconds unless named otherwise.
 */
class NLEPlayer(private val editorContext: IEditorContext) {
    private val session get() = editorContext.nleSession
    private val playEnd = MutableLiveData<Boolean>()
    private val endListener = INLEListenerCommon { what, _, _, _ ->
        if (what == NLEMediaSessionPublic.INFO_EOF) playEnd.postValue(true)
    }
    private var listening = false

    /** Whether the track panel drives the player (it is paused while inactive). */
    var isActive = true
        private set

    /** Where the last reverse job wrote the reversed sound; null when the clip had none. */
    var reverseAudioPaths: String? = null
        private set

    fun prepare(): Int {
        if (!listening) {
            session.playerApi.addOnInfoListener(endListener)
            listening = true
        }
        return session.playerApi.prepare()
    }

    fun play(): Int = session.playerApi.play()

    fun pause(): Int = session.playerApi.pause()

    fun curPosition(): Long = session.playerApi.currentPosition / 1000

    fun totalDuration(): Long = session.playerApi.duration / 1000

    fun seek(positionMs: Long): Int = seekUs(positionMs * 1000)

    fun seekToPosition(positionMs: Int): Int = seek(positionMs.toLong())

    /** Seeks to [timeUs] and tells the track panel to scroll there ("move_track_to_position", µs). */
    fun seekAndMoveTrackAsync(timeUs: Long) {
        seekUs(timeUs)
        editorContext.setVariable("move_track_to_position", timeUs)
    }

    /** Draws the frame at the playhead again after an edit. */
    fun refreshCurrentFrame(mode: Int = VEEditor.SEEK_MODE.EDITOR_REFRESH_MODE_FOECE.value): Int =
        seekUs(session.playerApi.currentPosition)

    private fun seekUs(timeUs: Long): Int = session.playerApi.seekTime(timeUs, NLESeekFlag.EDITOR_SEEK_FLAG_LastSeek)

    fun setActive(active: Boolean) {
        isActive = active
        if (!active) pause()
    }

    /** Posts true each time playback reaches the end. */
    fun getVideoPlayEndEvent(): LiveData<Boolean> = playEnd

    /**
     * Reverses [videoPath] (and [audioPath], when given) between [startMs] and [endMs] (-1: to the
     * end) on a worker thread, into NLESupportUtils.getReverseVideoPaths; the listener hears the
     * result (0 = done). Returns the editor doing the job.
     */
    fun genReverseVideo(
        videoPath: String,
        audioPath: String?,
        startMs: Int,
        endMs: Int,
        listener: IVEReverseListener
    ): VEEditor {
        val veEditor = VEEditorFactory.getInstance().videoEditor
        val (videoOut, audioOut) = NLESupportUtils.getReverseVideoPaths(editorContext)
        Thread({
            File(videoOut).parentFile?.mkdirs()
            var ret = veEditor.genReverseVideo(videoPath, videoOut, startMs, endMs)
            reverseAudioPaths = null
            if (ret == 0 && audioPath != null) {
                ret = veEditor.genReverseVideo(audioPath, audioOut, startMs, endMs)
                if (ret == 0) reverseAudioPaths = audioOut
            }
            listener.onReverseProgress(1.0)
            listener.onReverseDone(ret)
        }, "editor-reverse").start()
        return veEditor
    }
}
