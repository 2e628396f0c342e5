/*
 * Plays and exports a whole NLEModel. An NLEEditor holds the model, and a media session drawing to
 * the given surface plays it. playModel stores the listener, sets and commits the model, then
 * prepares the session. The editor consumer added in init pushes the editor's model into the
 * session as its data source whenever the editor reports a change. Session info, error, progress
 * and first-frame callbacks are turned into PlayerStateListener calls, and compile sends the same
 * session to the exporter.
 */
package com.talnenor.solution.player

import android.content.Context
import android.view.SurfaceView
import com.bytedance.ies.cutsame.veadapter.CompileListener
import com.bytedance.ies.nle.editor_jni.INLEListenerCommon
import com.bytedance.ies.nle.editor_jni.INLEListenerCompile
import com.bytedance.ies.nle.editor_jni.INLEListenerFirstFrame
import com.bytedance.ies.nle.editor_jni.INLEListenerVideoOutput
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEEditorListener
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESeekFlag
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.bytedance.ies.nle.mediapublic.util.microsToMillis
import com.bytedance.ies.nle.mediapublic.util.millisToMicros
import com.bytedance.ies.nle.mediapublic.util.toNLEVideoEncodeSettings
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.dalrivio.VEVideoEncodeSettings

/**
 * ModelPlayer 是提供播放与导出完整 NLEModel 能力的播放器
 */
class ModelPlayer(context: Context, workSpace: String, surfaceView: SurfaceView) : BasePlayer() {
    private val logTag: String = "ModelPlayer"

    private val nleEditor: NLEEditor = NLEEditor()

    private val nleSession: NLEMediaSessionPublic = NLEMediaSessionPublic.create(workSpace, surfaceView)

    private var playerStateListener: PlayerStateListener? = null

    /**
     * Only code 4098 (end of playback) and code 4116 (sent as PLAYER_STATE_PREPARED) reach the
     * listener. Seek-flush is only logged, and all other codes are ignored.
     */
    private val infoListener: INLEListenerCommon = INLEListenerCommon { what, _, _, _ ->
        when (what) {
            // TE_INFO_EOF
            4098 -> {
                playerStateListener?.onPlayEof()
                LogUtil.d(logTag, "TE_INFO_EOF")
            }
            // TE_INFO_VIDEO_PROCESSOR_PREPARED
            4116 -> {
                LogUtil.d(logTag, "TE_INFO_VIDEO_PROCESSOR_PREPARED")
                playerStateListener?.onChanged(PlayerStateListener.PLAYER_STATE_PREPARED)
            }
            // TE_INFO_SEEK_FLUSH_DONE
            4146 -> {
                LogUtil.d(logTag, "TE_INFO_SEEK_FLUSH_DONE")
            }
        }
    }
    private val errorListener: INLEListenerCommon = INLEListenerCommon { code, _, _, msg ->
        LogUtil.d(logTag, "ve error msg $msg")
        playerStateListener?.onPlayError(code, msg)
    }
    /**
     * Progress comes in microseconds and is passed on in milliseconds, so 1,500,000 µs is reported
     * as 1500.
     */
    private val videoOutputListener: INLEListenerVideoOutput = INLEListenerVideoOutput { _, progress ->
        LogUtil.d(logTag, "onPlayProgress ${microsToMillis(progress)}")
        playerStateListener?.onPlayProgress(microsToMillis(progress))
    }
    private val firstFrameListener: INLEListenerFirstFrame = INLEListenerFirstFrame {
        playerStateListener?.onFirstFrameRendered()
    }
    /**
     * Change callbacks with no model are skipped. Any throwable from setDataSource is caught and
     * logged, so it never leaves this callback.
     */
    private val nleEditorListener = object : NLEEditorListener {
        override fun onChanged() {
            try {
                if (nleEditor.model == null) {
                    return
                }
                LogUtil.d(logTag, "onChanged")
                nleSession.setDataSource(nleEditor.model)
            } catch (throwable: Throwable) {
                LogUtil.e(logTag, "Throwable =" + throwable.message)
            }
        }
    }

    /**
     * Looping starts off here. setLoopPlay is the only other place that changes it.
     */
    init {
        nleEditor.addConsumer(nleEditorListener)
        nleSession.playerApi.addOnInfoListener(infoListener)
        nleSession.playerApi.setVideoOutputListener(videoOutputListener)
        nleSession.playerApi.setOnErrorListener(errorListener)
        nleSession.playerApi.setFirstFrameListener(firstFrameListener)
        nleSession.mediaSettingApi.setLoopPlay(false)
    }

    /**
     * The encode settings are converted to the session's own type, and each compile callback is
     * forwarded to the caller's listener, with done and error also logged.
     */
    fun compile(outFilePath: String?, settings: VEVideoEncodeSettings, listener: CompileListener) {
        nleSession.exporterApi.compile(outFilePath, toNLEVideoEncodeSettings(settings), object : INLEListenerCompile {
            override fun onCompileDone() {
                LogUtil.d(logTag, "onCompileDone")
                listener.onCompileDone()
            }
            override fun onCompileError(code: Int, ext: Int, value: Float, msg: String?) {
                LogUtil.d(logTag, "onCompileError msg=" + msg)
                listener.onCompileError(code, ext, value, msg)
            }
            override fun onCompileProgress(progress: Float) {
                listener.onCompileProgress(progress)
            }
        })
    }

    /**
     * The position is in milliseconds, so 2000 ms becomes 2,000,000 µs. Playback starts only when
     * the seek returns 0 and isAutoPlay is true; any other result, or no auto play, pauses and
     * reports PAUSED.
     */
    fun seekTo(position: Int, isAutoPlay: Boolean) {
        nleSession.playerApi.seekTime(millisToMicros(position), NLESeekFlag.EDITOR_SEEK_FLAG_LastSeek).let {
            if (it == 0 && isAutoPlay) {
                start()
            } else {
                pause()
            }
        }
    }

    fun setLoopPlay(isLooper: Boolean) {
        nleSession.mediaSettingApi.setLoopPlay(isLooper)
    }

    override fun getState(): PlayState {
        val playState = getPlayState(nleSession.playerApi.state())
        LogUtil.d(logTag, "getState playState=$playState")
        return playState
    }

    /**
     * PLAYING is reported right after play() is called rather than from an engine callback, and
     * pause below does the same for PAUSED.
     */
    override fun start() {
        nleSession.playerApi.play()
        playerStateListener?.onChanged(PlayerStateListener.PLAYER_STATE_PLAYING)
    }

    override fun pause() {
        nleSession.playerApi.pause()
        playerStateListener?.onChanged(PlayerStateListener.PLAYER_STATE_PAUSED)
    }

    override fun release() {
        nleSession.playerApi.destroy()
    }

    /**
     * The session reports duration in microseconds; it is returned in milliseconds.
     */
    override fun getDuration(): Long {
        return microsToMillis(nleSession.playerApi.duration)
    }

    /**
     * The listener is stored before the model is committed and prepared, so the prepared and
     * first-frame events reach it.
     */
    fun playModel(nleModel: NLEModel, playerStateListener: PlayerStateListener?) {
        this.playerStateListener = playerStateListener
        nleEditor.setModel(nleModel)
        nleEditor.commit()
        nleSession.playerApi.prepare()
    }
}
