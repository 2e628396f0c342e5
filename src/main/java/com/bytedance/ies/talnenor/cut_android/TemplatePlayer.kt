/*
 * The session is created in init on the surface set beforehand. setDataSource(VideoData) builds a
 * new NLEModel and pushes it to the session. prepareVE pushes that model again and prepares the
 * player, and updateVideoTransform edits slots of the same model in place before pushing it once
 * more. State codes exist only as listener calls, while the state property reads the engine player
 * live. release first destroys the player and then clears the references.
 */
package com.bytedance.ies.talnenor.cut_android

import android.content.Context
import android.view.SurfaceView
import com.bytedance.ies.cutsame.veadapter.TemplatePlayerFirstFrameListener
import com.bytedance.ies.cutsame.veadapter.VideoData
import com.bytedance.ies.cutsameconsumer.templatemodel.VeConfig
import com.bytedance.ies.cutsameconsumer.templatemodel.VideoPreviewConfig
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEPlayerState
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESeekFlag
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.ss.android.ugc.cut_ui.core.ITemplatePlayer
import com.ss.android.ugc.cut_ui.core.ITemplatePlayerErrorListener
import com.ss.android.ugc.cut_ui.core.ITemplatePlayerStateListener
import com.ss.android.ugc.cut_ui.core.ITemplateSource

/**
 * Plays clips (setDataSource(VideoData)) on a surface through the NLE media session: the clips
 * become one main video track, laid end to end. Times in ms. State changes go to the state
 * listener as ITemplatePlayer.PLAYER_STATE_* codes.
 */
class TemplatePlayer : ITemplatePlayer.Stub() {

    /**
     * What the state property reports, read from the engine each time rather than from the codes
     * sent to the listener.
     */
    enum class State { UNKNOWN, IDLE, ERROR, PLAYING, PAUSED }

    /** The template source being played, when one was set. */
    var source: TemplateSource? = null
        private set

    private var surface: SurfaceView? = null
    private var session: NLEMediaSessionPublic? = null
    private var veConfig = VeConfig()
    /**
     * The model the session plays. setDataSource(VideoData) replaces it, and the transform update
     * edits it in place before pushing it again.
     */
    private var model = NLEModel()
    private var stateListener: ITemplatePlayerStateListener? = null
    private var errorListener: ITemplatePlayerErrorListener? = null
    private var firstFrameListener: TemplatePlayerFirstFrameListener? = null

    fun init(context: Context, config: VeConfig) {
        veConfig = config
        session = NLEMediaSessionPublic.create(
            TemplateFilesManager.getBaseDir(context, TemplateFilesManager.Directory.VEEDITOR), surface
        ).apply {
            // The callbacks read the listener fields when they fire, so a listener set or cleared
            // after init still takes effect for later events.
            playerApi.setFirstFrameListener { firstFrameListener?.onRendered() }
            playerApi.addOnInfoListener { what, _, _, _ ->
                if (what == NLEMediaSessionPublic.INFO_EOF) stateListener?.onPlayEOF()
            }
            // Only what and arg1 reach the error listener; the other two values are not passed on.
            playerApi.setOnErrorListener { what, arg1, _, _ -> errorListener?.onError(this@TemplatePlayer, what, arg1) }
        }
        // The state listener must be set before init to receive this IDLE.
        changeState(ITemplatePlayer.PLAYER_STATE_IDLE)
    }

    /** The surface the session is created on; set it before init. */
    override fun setSurface(surface: SurfaceView) {
        this.surface = surface
    }

    fun setBackgroundColor(color: Int) {
        // These setters do nothing while session is null, that is before init or after
        // releaseObject.
        session?.mediaRuntimeApi?.setBackgroundColor(color)
    }

    fun setVideoPreviewConfig(config: VideoPreviewConfig) {
        session?.mediaSettingApi?.setLoopPlay(config.loop)
    }

    override fun setOnStateChangedListener(listener: ITemplatePlayerStateListener?) {
        stateListener = listener
    }

    override fun setOnErrorListener(listener: ITemplatePlayerErrorListener?) {
        errorListener = listener
    }

    fun setFirstFrameListener(listener: TemplatePlayerFirstFrameListener?) {
        firstFrameListener = listener
    }

    override fun setDataSource(source: ITemplateSource) {
        // A source of any other ITemplateSource type leaves source null instead of failing.
        this.source = source as? TemplateSource
    }

    /**
     * Trims come in ms and become µs, and each slot starts where the one before it ended. Clips
     * trimmed 1000..4000 and 0..2000 ms give slots 0..3,000,000 and 3,000,000..5,000,000 µs.
     */
    fun setDataSource(videoData: VideoData) {
        val track = NLETrack().apply { mainTrack = true }
        var start = 0L
        videoData.videoFilePaths.forEachIndexed { i, path ->
            val trimIn = videoData.vTrimIn.getOrElse(i) { 0 } * 1000L
            val trimOut = videoData.vTrimOut.getOrElse(i) { 0 } * 1000L
            val slot = NLETrackSlot().apply {
                // The segment id is stored on the slot so updateVideoTransform can find the slot
                // later. A missing id becomes an empty string.
                setExtra(SEGMENT_ID, videoData.segmentIds.getOrElse(i) { "" })
                mainSegment = NLESegmentVideo().apply {
                    avFile = NLEResourceAV().apply {
                        resourceFile = path
                        resourceType = NLEResType.VIDEO
                        duration = trimOut
                    }
                    timeClipStart = trimIn
                    timeClipEnd = trimOut
                }
                startTime = start
                endTime = start + (trimOut - trimIn)
            }
            start = slot.endTime
            track.addSlot(slot)
        }
        model = NLEModel().apply {
            addTrack(track)
            // Only the first canvas param counts, and only when both sizes are positive; 1080 by
            // 1920 gives a ratio of 0.5625. Otherwise the model keeps its default ratio.
            videoData.veCanvasFilterParams.firstOrNull()?.takeIf { it.width > 0 && it.height > 0 }?.let {
                canvasRatio = it.width.toFloat() / it.height
            }
        }
        session?.setDataSource(model)
        // When autoPrepare is off, the caller has to call prepareVE or prepareAsync before
        // playback.
        if (veConfig.autoPrepare) prepareVE()
    }

    fun prepareVE() {
        val session = session ?: return
        // The model is pushed again here, so the session gets any slot edits made since
        // setDataSource.
        session.setDataSource(model)
        // 0 means success. Any other result reports ERROR both as a state and to the error
        // listener, with -1 as the extra value.
        if (session.playerApi.prepare() == 0) {
            changeState(ITemplatePlayer.PLAYER_STATE_VE_PREPARED)
        } else {
            changeState(ITemplatePlayer.PLAYER_STATE_ERROR)
            errorListener?.onError(this, ITemplatePlayer.PLAYER_STATE_ERROR, -1)
        }
    }

    override fun prepareAsync() = prepareVE()

    /** Places the clip of segmentId on the canvas; the blend file, when given, is kept with it. */
    fun updateVideoTransform(
        segmentId: String, alpha: Float, scale: Float, rotation: Float,
        transX: Float, transY: Float, mirror: Boolean, blendModePath: String
    ) {
        // Every slot of every track is searched and the first match wins. An unknown id returns
        // without doing anything.
        val slot = model.tracks.flatMap { it.slots }.find { it.getExtra(SEGMENT_ID) == segmentId } ?: return
        slot.scale = scale
        slot.rotation = rotation
        slot.transformX = transX
        slot.transformY = transY
        slot.mirror_X = mirror
        NLESegmentVideo.dynamicCast(slot.mainSegment)?.let { video ->
            video.alpha = alpha
            // An empty blend path leaves any blend file set earlier in place.
            if (blendModePath.isNotEmpty()) video.blendFile = NLEResourceAV().apply { resourceFile = blendModePath }
        }
        // The whole model is pushed again so the session picks up the changed slot.
        session?.setDataSource(model)
    }

    fun refreshCurrentFrame() {
        // Seeks to the current position with the final-seek flag, which redraws the frame without
        // moving.
        session?.playerApi?.let { it.seekTime(it.currentPosition, NLESeekFlag.EDITOR_SEEK_FLAG_LastSeek) }
    }

    fun seeking(position: Int) {
        // The ongoing flag is meant for drag updates; seekDone finishes with the final-seek flag.
        // The position is in ms and becomes µs.
        session?.playerApi?.seekTime(position * 1000L, NLESeekFlag.EDITOR_SEEK_FLAG_OnGoing)
    }

    fun seekDone(position: Int, isAutoPlay: Boolean) {
        session?.playerApi?.seekTime(position * 1000L, NLESeekFlag.EDITOR_SEEK_FLAG_LastSeek)
        // After the final seek the player is either started or paused, so a drag never leaves its
        // play state unchanged.
        if (isAutoPlay) start() else pause()
    }

    override fun seekToDone(position: Int, isAutoPlay: Boolean) = seekDone(position, isAutoPlay)

    val state: State
        get() = when (session?.playerApi?.state()) {
            null -> State.UNKNOWN
            NLEPlayerState.STARTED -> State.PLAYING
            NLEPlayerState.PAUSED -> State.PAUSED
            NLEPlayerState.IDLE, NLEPlayerState.STOPPED -> State.IDLE
            else -> State.UNKNOWN
        }

    /** Length of the clips in ms. */
    val duration: Long
        get() = model.maxTargetEnd / 1000

    override fun start() {
        // A state is reported only when play returns 0. A failed play sends nothing.
        if (session?.playerApi?.play() == 0) changeState(ITemplatePlayer.PLAYER_STATE_PLAYING)
    }

    override fun pause() {
        if (session?.playerApi?.pause() == 0) changeState(ITemplatePlayer.PLAYER_STATE_PAUSED)
    }

    /**
     * Pause followed by a seek to 0 that keeps the session. IDLE is reported whatever pause
     * returned.
     */
    override fun stop() {
        session?.playerApi?.pause()
        session?.playerApi?.seekTime(0, NLESeekFlag.EDITOR_SEEK_FLAG_LastSeek)
        changeState(ITemplatePlayer.PLAYER_STATE_IDLE)
    }

    /**
     * Destroys the engine player but keeps the session reference. DESTROYED goes out while the
     * listener is still set.
     */
    fun destroyPlayer() {
        session?.playerApi?.destroy()
        changeState(ITemplatePlayer.PLAYER_STATE_DESTROYED)
    }

    fun releaseObject() {
        session = null
        stateListener = null
        errorListener = null
        firstFrameListener = null
    }

    /**
     * The order matters: destroyPlayer reports DESTROYED through the state listener, and
     * releaseObject clears that listener afterwards.
     */
    override fun release() {
        destroyPlayer()
        releaseObject()
    }

    /**
     * Codes are not stored, so a listener attached later does not receive earlier states.
     */
    private fun changeState(state: Int) {
        stateListener?.onChanged(this, state)
    }

    private companion object {
        /** Extra naming a clip slot by the segment id it was given in VideoData. */
        const val SEGMENT_ID = "segment_id"
    }
}
