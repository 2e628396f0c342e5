/*
 * Plays and edits one media file through a template player bound to the given surface. The init
 * block builds the player with auto prepare and looping off. preparePlayBySingleMedia then stores
 * the caller's listener, builds one video segment from the file and calls prepareVE. The three
 * engine callbacks pass state, progress, end, error and first-frame events on to that stored
 * listener, and transform, seek and play calls go straight to the same template player.
 */
package com.talnenor.solution.player

import android.content.Context
import android.graphics.Point
import android.view.SurfaceView
import com.bytedance.ies.talnenor.cut_android.TemplatePlayer
import com.bytedance.ies.talnenor.util.MediaUtil
import com.bytedance.ies.cutsame.veadapter.CanvasParam
import com.bytedance.ies.cutsame.veadapter.TemplatePlayerFirstFrameListener
import com.bytedance.ies.cutsame.veadapter.VideoData
import com.bytedance.ies.cutsameconsumer.templatemodel.VeConfig
import com.bytedance.ies.cutsameconsumer.templatemodel.VideoPreviewConfig
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.core.ITemplatePlayer
import com.ss.android.ugc.cut_ui.core.ITemplatePlayerErrorListener
import com.ss.android.ugc.cut_ui.core.ITemplatePlayerStateListener
import com.renbetor.publish.R

/**
 * MediaPlayer 是提供快速编辑单个媒体资源能力的播放器
 */
class MediaPlayer(val context: Context, surfaceView: SurfaceView) : BasePlayer() {
    private val logTag: String = "MediaPlayer"

    /**
     * One fixed segment id names the only segment built in preparePlayBySingleMedia, and
     * updateVideoTransform must pass the same id to reach that segment.
     */
    private val segmentId: String = "segment_id_cut"
    internal val templatePlayer: TemplatePlayer = TemplatePlayer()

    /**
     * Stays null until preparePlayBySingleMedia sets it, so engine events that come earlier are
     * dropped by the safe calls.
     */
    internal var playerStateListener: PlayerStateListener? = null

    /**
     * Every other state code is passed through unchanged. For example, 1003
     * (PLAYER_STATE_VE_PREPARED) reaches the listener as 1002, while 1005 stays 1005.
     */
    private val stateListener: ITemplatePlayerStateListener.Stub = object : ITemplatePlayerStateListener.Stub() {
        override fun onChanged(player: ITemplatePlayer, state: Int) {
            // VE 准备完成按已准备状态上报
            val playerState = if (state == PlayerStateListener.PLAYER_STATE_VE_PREPARED) PlayerStateListener.PLAYER_STATE_PREPARED else state
            playerStateListener?.onChanged(playerState)
        }

        override fun onPlayEOF() {
            playerStateListener?.onPlayEof()
        }

        override fun onPlayProgress(player: ITemplatePlayer, progress: Long) {
            playerStateListener?.onPlayProgress(progress)
        }
    }
    /**
     * Only the what code is logged, and the extra int reaches the listener as its decimal string.
     */
    private val errorListener: ITemplatePlayerErrorListener.Stub = object : ITemplatePlayerErrorListener.Stub() {
        override fun onError(player: ITemplatePlayer, what: Int, extra: Int) {
            LogUtil.d(logTag, "onError what: $what")
            playerStateListener?.onPlayError(what, extra.toString())
        }
    }
    private val templatePlayerFirstFrameListener = object : TemplatePlayerFirstFrameListener() {
        override fun onRendered() {
            playerStateListener?.onFirstFrameRendered()
        }
    }

    /**
     * With autoPrepare off, nothing is prepared until preparePlayBySingleMedia calls prepareVE.
     * All listeners are attached here, before any data source is set.
     */
    init {
        templatePlayer.setSurface(surfaceView)
        VeConfig().apply {
            autoPrepare = false
        }.let { templatePlayer.init(context, it) }
        templatePlayer.setBackgroundColor(context.resources.getColor(R.color.player_background))
        VideoPreviewConfig().apply { loop = false }.let { templatePlayer.setVideoPreviewConfig(it) }
        templatePlayer.setOnStateChangedListener(stateListener)
        templatePlayer.setOnErrorListener(errorListener)
        templatePlayer.setFirstFrameListener(templatePlayerFirstFrameListener)
    }

    /**
     * The listener is stored before prepareVE, so the prepared-state callback can reach it. The
     * clip is trimmed from 0 to the duration read from the file's metadata, and it sits on a
     * single black canvas of canvasSize.x by canvasSize.y.
     */
    fun preparePlayBySingleMedia(mediaItem: MediaItem, canvasSize: Point, playerStateListener: PlayerStateListener?) {
        this.playerStateListener = playerStateListener
        val videoMetaDataInfo = MediaUtil.getRealVideoMetaDataInfo(context, mediaItem.source)
        val videoData = VideoData().apply {
            segmentIds = arrayOf(segmentId)
            videoFilePaths = arrayOf(mediaItem.source)
            vTrimIn = intArrayOf(0)
            vTrimOut = intArrayOf(videoMetaDataInfo.duration)
            veCanvasFilterParams = arrayOf(
                CanvasParam().apply {
                    type = "canvas_color"
                    color = "#000000"
                    width = canvasSize.x
                    height = canvasSize.y
                }
            )
        }
        templatePlayer.setDataSource(videoData)
        templatePlayer.prepareVE()
    }

    /**
     * All values apply only to the segment named by segmentId, so the call has an effect only
     * after preparePlayBySingleMedia has set a data source.
     */
    fun updateVideoTransform(
        alpha: Float, scale: Float,
        rotation: Float, transX: Float,
        transY: Float, mirror: Boolean,
        blendModePath: String
    ) {
        templatePlayer.updateVideoTransform(segmentId, alpha, scale, rotation, transX, transY, mirror, blendModePath)
    }

    fun refreshCurrentFrame() {
        templatePlayer.refreshCurrentFrame()
    }

    /**
     * Forwards the final position and the auto-play flag to seekDone. seeking below forwards
     * in-between positions with no flag.
     */
    fun seekTo(position: Int, isAutoPlay: Boolean) {
        templatePlayer.seekDone(position, isAutoPlay)
    }

    fun seeking(position: Int) {
        templatePlayer.seeking(position)
    }

    override fun getState(): PlayState {
        return getPlayState(templatePlayer.state)
    }

    override fun start() {
        LogUtil.d(logTag, "start")
        templatePlayer.start()
    }

    override fun pause() {
        LogUtil.d(logTag, "pause")
        templatePlayer.pause()
    }

    /**
     * The player is destroyed and then its object released, so this instance cannot be used again
     * afterwards.
     */
    override fun release() {
        templatePlayer.destroyPlayer()
        templatePlayer.releaseObject()
    }

    override fun getDuration(): Long {
        return templatePlayer.duration
    }
}
