/*
 * Drives an editable video preview. A template source is turned into a model, normalised by
 * fixModel and loaded into an NLEEditor. Each commit on that editor reaches the media session
 * through editorListener, and the session renders onto the given SurfaceView. Session callbacks
 * for info, errors, progress and first frame are passed on to every registered
 * PlayerStateListener. Edits to media, text, volume and sticker animation change the editor's
 * model, commit it and usually call prepare again. The same model is used for compiling to a file
 * and for grabbing frames.
 */
package com.talnenor.solution.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.text.TextUtils
import android.view.SurfaceView
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import com.bytedance.ies.cutsame.util.FileUtils
import com.bytedance.ies.cutsame.util.Size
import com.bytedance.ies.cutsame.util.getMaterialId
import com.bytedance.ies.cutsame.util.getMutable
import com.bytedance.ies.cutsame.util.setMaterialId
import com.bytedance.ies.cutsame.util.setVETrackType
import com.bytedance.ies.cutsame.veadapter.CompileListener
import com.bytedance.ies.cutsame.veadapter.TextProperty
import com.bytedance.ies.nle.editor_jni.INLEListenerCommon
import com.bytedance.ies.nle.editor_jni.INLEListenerFirstFrame
import com.bytedance.ies.nle.editor_jni.INLEListenerVideoOutput
import com.bytedance.ies.nle.editor_jni.NLECanvasType
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEEditorListener
import com.bytedance.ies.nle.editor_jni.NLEFilter
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESeekFlag
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.bytedance.ies.nle.editor_jni.NLESegmentSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLEStyCanvas
import com.bytedance.ies.nle.editor_jni.NLEStyStickerAnim
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.nle.editor_jni.NLEVideoFrameModel
import com.bytedance.ies.nle.editor_jni.NLE_GET_FRAME_FLAGS
import com.bytedance.ies.nle.editor_jni.VecLongLong
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.bytedance.ies.nle.mediapublic.util.microsToMillis
import com.bytedance.ies.nle.mediapublic.util.millisToMicros
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.compile.CompileParam
import com.talnenor.solution.compile.TalneNorCompiler
import com.talnenor.solution.source.TalneNorSource
import com.talnenor.solution.utils.getMediaItems as getMediaItemsFromModel
import com.talnenor.solution.utils.getTextItems as getTextItemsFromModel
import com.talnenor.solution.utils.updateMediaItem
import com.talnenor.solution.utils.updateTextItem
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem
import com.ss.ugc.android.editor.base.viewmodel.TextTemplate
import java.io.File
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Locale

private const val TAG = "TalneNorPlayer"
/**
 * State codes sent to PlayerStateListener.onChanged: prepared comes from infoListener, while pause
 * and playing come from pause() and start().
 */
private const val PLAYER_STATE_PREPARED = 1002
private const val PLAYER_STATE_PAUSE = 1004
private const val PLAYER_STATE_PLAYING = 1005

/**
 * 基于媒资编辑的预览播放器
 */
class TalneNorPlayer(
    private val context: Context,
    workSpace: String,
    surfaceView: SurfaceView,
    private val talneNorSource: TalneNorSource
) : BasePlayer() {
    /**
     * The session renders whatever model is handed to setDataSource, and provides the player,
     * runtime, sticker and setting APIs used below.
     */
    private val mediaSession: NLEMediaSessionPublic =
        NLEMediaSessionPublic.create(workSpace, surfaceView)
    /**
     * Holds the working model; editorListener is registered on it in init, so its changes reach
     * mediaSession.
     */
    private val nleEditor: NLEEditor = NLEEditor()
    private val compiler: TalneNorCompiler = TalneNorCompiler(workSpace)
    /**
     * A LinkedHashSet keeps notifications in registration order and ignores a listener registered
     * twice.
     */
    private val playerStateListeners = LinkedHashSet<PlayerStateListener>()
    /**
     * Sticker animations by material id, filled by fixModel, so setTextAnimSwitch can put back an
     * animation after it was set to null.
     */
    private val stickerAnimations = HashMap<String, NLEStyStickerAnim>()

    /**
     * Set through setReleaseListener and called only from release(), with the source's cutSource
     * value.
     */
    private var releaseListener: PlayerReleaseListener? = null
    /**
     * Root for AI matting work folders; fixModel creates one subfolder per material, named by the
     * MD5 of its resource path.
     */
    private val aiMattingDir: String =
        "${TalneNorSolution.workSpaceConfig.workSpaceDir}/${TemplateFilesManager.Directory.GAME_PLAY.dirName}/ai_matting"

    /**
     * Only three info codes are handled, each identified by the label it logs; all other codes and
     * the three arg values are ignored.
     */
    private val infoListener =
        INLEListenerCommon { what, arg1, arg2, arg3 ->
            when (what) {
                // Logged as end of file; listeners get onPlayEof, which is reachable because loop
                // play is turned off in init.
                4098 -> {
                    LogUtil.d(TAG, "PlayerState: TE_INFO_EOF")
                    notifyListeners {
                        it.onPlayEof()
                    }
                }
                // Seek flush completion is only logged and not passed on.
                4146 -> {
                    LogUtil.d(TAG, "PlayerState: TE_INFO_SEEK_FLUSH_DONE")
                }
                // Video processor prepared is the only source of the PLAYER_STATE_PREPARED
                // notification.
                4116 -> {
                    LogUtil.d(TAG, "PlayerState: TE_INFO_VIDEO_PROCESSOR_PREPARED")
                    notifyListeners {
                        it.onChanged(PLAYER_STATE_PREPARED)
                    }
                }
            }
        }
    /**
     * Passes the session's error type and message to listeners unchanged.
     */
    private val errorListener =
        INLEListenerCommon { type, arg1, arg2, msg ->
            LogUtil.d(TAG, "dalrivio error msg: $msg, type: $type")
            notifyListeners {
                it.onPlayError(type, msg)
            }
        }
    /**
     * The session reports timestamps in microseconds; listeners receive milliseconds through
     * onPlayProgress.
     */
    private val videoOutputListener =
        INLEListenerVideoOutput { _, timestamp ->
            notifyListeners {
                it.onPlayProgress(microsToMillis(timestamp))
            }
        }
    private val firstFrameListener = INLEListenerFirstFrame {
        notifyListeners {
            it.onFirstFrameRendered()
        }
    }
    /**
     * Pushes the editor's current model into mediaSession whenever the editor reports a change;
     * this is how commit() calls in this class reach playback.
     */
    private val editorListener = object : NLEEditorListener {
        override fun onChanged() {
            try {
                // No model exists before preparePlay has run, so there is nothing to hand to the
                // session.
                if (nleEditor.model == null) {
                    return
                }
                LogUtil.d(TAG, "model onChanged")
                mediaSession.setDataSource(nleEditor.model)
            } catch (throwable: Throwable) {
                LogUtil.e(TAG, "onChanged Throwable: " + throwable.message)
            }
        }
    }

    /**
     * The parser is created only when fixModel first parses a fallback font list.
     */
    private val jsonParserLazy = lazy { JsonParser() }
    private val jsonParser: JsonParser get() = jsonParserLazy.value

    /**
     * The editor consumer and the session listeners are wired before preparePlay can call prepare,
     * so prepared and first-frame events reach listeners. Loop play is off, so playback ends at
     * the end of the timeline.
     */
    init {
        nleEditor.addConsumer(editorListener)
        mediaSession.playerApi.addOnInfoListener(infoListener)
        mediaSession.playerApi.setVideoOutputListener(videoOutputListener)
        mediaSession.playerApi.setOnErrorListener(errorListener)
        mediaSession.playerApi.setFirstFrameListener(firstFrameListener)
        mediaSession.mediaSettingApi.setLoopPlay(false)
    }


    /**
     * Cached sticker animations are restored before playing. PLAYING is reported right after
     * play() is called, without waiting for the session.
     */
    override fun start() {
        LogUtil.d(TAG, "start")
        setTextAnimSwitch(true)
        mediaSession.playerApi.play()
        notifyListeners {
            it.onChanged(PLAYER_STATE_PLAYING)
        }
    }

    /**
     * PAUSE is reported right after pause() is called.
     */
    override fun pause() {
        LogUtil.d(TAG, "pause")
        mediaSession.playerApi.pause()
        notifyListeners {
            it.onChanged(PLAYER_STATE_PAUSE)
        }
    }

    /**
     * Order: the compiler is released, then the session player is destroyed, then the release
     * listener is given the source's cutSource value.
     */
    override fun release() {
        LogUtil.i(TAG, "release")
        compiler.release()
        mediaSession.playerApi.destroy()
        releaseListener?.onPlayerRelease(talneNorSource.cutSource.value)
    }

    /**
     * The session's duration is in microseconds; for example, 3,000,000 µs is returned as 3000 ms.
     */
    override fun getDuration(): Long {
        val duration = microsToMillis(mediaSession.playerApi.duration)
        LogUtil.d(TAG, "getDuration duration=$duration")

        return duration
    }

    /**
     * Maps the session's raw state through getPlayState.
     */
    override fun getState(): PlayState {
        val playState = getPlayState(mediaSession.playerApi.state())
        LogUtil.d(TAG, "getState playState=$playState")

        return playState
    }

    fun registerPlayerStateListener(playerStateListener: PlayerStateListener) {
        playerStateListeners.add(playerStateListener)
    }

    fun unRegisterPlayerStateListener(playerStateListener: PlayerStateListener) {
        playerStateListeners.remove(playerStateListener)
    }

    internal fun setReleaseListener(playerReleaseListener: PlayerReleaseListener) {
        releaseListener = playerReleaseListener
    }

    /**
     * Calls function for each registered listener in turn, on whatever thread delivered the
     * session callback.
     */
    private fun notifyListeners(function: (PlayerStateListener) -> Unit) {
        for (listener in playerStateListeners) {
            function(listener)
        }
    }

    /**
     * The session position is in microseconds and is returned in milliseconds.
     */
    fun getCurrentPosition(): Long {
        return microsToMillis(mediaSession.playerApi.currentPosition)
    }

    /**
     * Final seek, marked with the LastSeek flag, for example when a drag ends. The optional
     * callback receives the session's seek result code. Example: seekTo(1500, true) seeks to
     * 1,500,000 µs and then starts only if seekTime returned 0; otherwise the player is paused.
     */
    fun seekTo(position: Int, isAutoPlay: Boolean, callback: ((Int) -> Unit)? = null) {
        LogUtil.d(TAG, "seekTo position=$position")

        val ret =
            mediaSession.playerApi.seekTime(
                millisToMicros(position),
                NLESeekFlag.EDITOR_SEEK_FLAG_LastSeek
            ) {
                callback?.let { seekCallback ->
                    seekCallback(it)
                }
            }

        if (ret == 0 && isAutoPlay) {
            start()
        } else {
            pause()
        }
    }

    /**
     * Intermediate seek while scrubbing, using the OnGoing flag. It has no callback and sends no
     * play-state notification.
     */
    fun seeking(position: Int) {
        LogUtil.d(TAG, "seeking position=$position")

        mediaSession.playerApi.seekTime(
            millisToMicros(position),
            NLESeekFlag.EDITOR_SEEK_FLAG_OnGoing
        )
    }

    /**
     * Compiles the editor's current model at the session's current video resolution; progress and
     * result go to listener through the compiler.
     */
    fun compile(
        outFilePath: String,
        compileParam: CompileParam?,
        listener: CompileListener
    ) {
        val model = nleEditor.model

        val videoResolution = mediaSession.mediaRuntimeApi.videoResolution

        compiler.compile(model, outFilePath, compileParam, videoResolution, listener)
    }

    /**
     * Builds the play model from the source. If the source has no playModel, nothing happens. Null
     * textItems fall back to the source's original text items. Null mediaItems are passed on as
     * null, and an empty list is passed on without merging.
     */
    fun preparePlay(mediaItems: List<MediaItem>?, textItems: List<TextItem>?) {
        LogUtil.d(TAG, "preparePlay playModel: " + (talneNorSource.playModel == null))
        LogUtil.d(TAG, "preparePlay mediaItems: $mediaItems")
        LogUtil.d(
            TAG,
            "preparePlay source: type: " + talneNorSource.sourceInfo.template_type + " url:" + talneNorSource.sourceInfo.url
        )

        val playModel = talneNorSource.playModel ?: return
        val textItems = textItems ?: talneNorSource.oriTextItemList

        // A mutable copy lets mergeMediaItemDurations replace entries without touching the
        // caller's list.
        val mediaList = mediaItems?.toMutableList()

        if (!mediaList.isNullOrEmpty()) {
            mergeMediaItemDurations(mediaList, talneNorSource.oriMediaItemList)
        }

        // Order matters: the model is normalised, set on the editor and committed, which makes
        // editorListener hand it to the session, and only then is the player prepared.
        val model = talneNorSource.initMaterial(mediaList, textItems, playModel)
        fixModel(model)
        nleEditor.model = model
        nleEditor.commit()
        mediaSession.playerApi.prepare()
    }

    /**
     * Applies mediaItem to the current model through updateMediaItem, then commits and prepares
     * again so the new material is rendered.
     */
    fun updateMedia(materialId: String, mediaItem: MediaItem) {
        LogUtil.d(TAG, "updateMedia mediaItem: $mediaItem")
        val model = nleEditor.model
        model.updateMediaItem(context, mediaItem)
        nleEditor.commit()
        mediaSession.playerApi.prepare()
    }

    /**
     * Replaces the text of the item with this material id in the current model, then commits and
     * prepares again.
     */
    fun updateText(materialId: String, text: String) {
        LogUtil.d(TAG, "updateText materialId：$materialId, text: $text")
        val model = nleEditor.model
        model.updateTextItem(materialId, text)
        nleEditor.commit()
        mediaSession.playerApi.prepare()
    }

    /**
     * Reads items from the live editor model; needFilterMutable is passed on to the model helper.
     */
    fun getMediaItems(needFilterMutable: Boolean = true): ArrayList<MediaItem> {
        return nleEditor.model.getMediaItemsFromModel(needFilterMutable)
    }

    /**
     * Text counterpart of getMediaItems, also read from the live editor model.
     */
    fun getTextItems(needFilterMutable: Boolean = true): ArrayList<TextItem> {
        return nleEditor.model.getTextItemsFromModel(needFilterMutable)
    }

    /**
     * Writes the on-screen rectangle of the text with this material id into position, in place.
     * Canvas coordinates, from -1 to 1 with y pointing up, become 0 to 1 with y pointing down,
     * using x' = (1 + x) / 2 and y' = (1 - y) / 2. If nothing matches, position keeps its previous
     * values.
     */
    fun getTextSegment(materialId: String, position: RectF) {
        val model = nleEditor.model ?: return
        val stickerTracks = model.tracks?.filter {
            it.trackType == NLETrackType.STICKER
        } ?: return
        // The label lets the text-template branch skip straight to the next track.
        trackLoop@ for (track in stickerTracks) {
            val slots = track.slots ?: continue
            for (slot in slots) {
                val sticker = NLESegmentSticker.dynamicCast(slot.mainSegment)
                if (sticker != null) {
                    if (sticker.getMaterialId() == materialId) {
                        // A keyframed sticker reports its placement through the keyframe
                        // parameters at index 0, not through the session's bounding box.
                        if (slot.getFirstKeyframe() != null) {
                            val keyFrameParam =
                                mediaSession.mediaRuntimeApi.getKeyFrameParam(slot.uuid, 0)

                            if (keyFrameParam != null) {
                                // A null parse breaks out of the slot loop and leaves position
                                // unchanged.
                                val property =
                                    Gson().fromJson(keyFrameParam, TextProperty::class.java)
                                        ?: break
                                // The stored position is the text centre. Example: x = 0.2 gives
                                // left = 0.6, and y = 0.2 gives top = (1 - 0.2) / 2 = 0.4.
                                position.left = property.position.value[0].toFloat()
                                position.left = (1f + position.left) / 2f
                                position.top = property.position.value[1].toFloat()
                                position.top = -(position.top - 1f) / 2f
                                // The array is read as [left x, bottom y, right x, top y] in
                                // canvas units. If it does not have exactly 4 entries, only the
                                // centre in left and top is written.
                                val boundingArray = property.boundingBoxWithoutRotate.value
                                if (boundingArray?.size == 4) {
                                    val bounding = RectF(
                                        0.5f + boundingArray[0].toFloat() / 2,
                                        0.5f - boundingArray[3].toFloat() / 2,
                                        0.5f + boundingArray[2].toFloat() / 2,
                                        0.5f - boundingArray[1].toFloat() / 2
                                    )

                                    // Moves from the centre to the corner. Example: centre x 0.6
                                    // with a box from -0.2 to 0.2 gives width 0.2, so left is 0.5
                                    // and right is 0.7.
                                    position.left -= bounding.width() / 2

                                    position.top -= bounding.height() / 2

                                    position.right = position.left + bounding.width()

                                    position.bottom = position.top + bounding.height()
                                }
                            }
                            // Leaves this track's slot loop only; the next sticker track is still
                            // searched and can overwrite position.
                            break
                        } else {
                            // Without keyframes, the unrotated bounding box is offset by the
                            // slot's translation and then mapped. Example: box.left -0.1 with
                            // transformX 0.2 gives left = 0.5 + 0.1 / 2 = 0.55.
                            val boundingBox =
                                mediaSession.stickerApi.getInfoStickerBoundingBox(
                                    slot.uuid,
                                    false
                                )
                            position.left =
                                0.5f + (boundingBox.left + slot.transformX) / 2
                            position.bottom =
                                0.5f - (boundingBox.bottom + slot.transformY) / 2
                            position.right =
                                0.5f + (boundingBox.right + slot.transformX) / 2
                            position.top =
                                0.5f - (boundingBox.top + slot.transformY) / 2
                            break
                        }
                    }
                }
                // Slots that are neither a matching sticker nor a text template are skipped.
                val template = NLESegmentTextTemplate.dynamicCast(slot.mainSegment) ?: continue
                for (textClip in template.textClips) {
                    if (textClip.getMaterialId() == materialId) {
                        // Layout parameters are JSON from the session. If they are missing or
                        // cannot be parsed, the search moves on to the next track.
                        val textLayoutParams =
                            mediaSession.stickerApi.getInfoStickerTemplateParams(slot.uuid)
                                ?: continue@trackLoop
                        val textTemplate =
                            Gson().fromJson(textLayoutParams, TextTemplate::class.java)
                                ?: continue@trackLoop
                        // Texts are matched by content, and the loop does not stop, so if two
                        // texts have the same content, the last one wins.
                        for (text in textTemplate.text_list) {
                            if (textClip.content == text.value) {
                                val boundingBox = text.bounding_box
                                // A box with fewer than 4 entries stops the scan and leaves
                                // position as it was.
                                if (boundingBox.size < 4) {
                                    break
                                }
                                // Example: box [-0.2, -0.1, 0.2, 0.1] gives w 0.4, h 0.2 and
                                // centre (0, 0), so left 0.4, right 0.6, bottom 0.55 and top 0.45.
                                val w = (boundingBox[2] - boundingBox[0]).toFloat()
                                val h = (boundingBox[3] - boundingBox[1]).toFloat()
                                val x =
                                    (boundingBox[0] + w / 2).toFloat()
                                val y =
                                    (boundingBox[1] + h / 2).toFloat()
                                position.left =
                                    0.5f + x / 2 - w / 4
                                position.right = position.left + w / 2
                                position.bottom = 0.5f - y / 2 + h / 4
                                position.top = position.bottom - h / 2
                            }
                        }
                        // After the matching clip, the rest of this track is skipped.
                        continue@trackLoop
                    }
                }
            }
        }
    }

    /**
     * Requests one frame at timestamp (ms) and calls callback at most once, because isFinished
     * stops any further frames. A null frame cancels the request and reports null.
     */
    fun getSpecificImage(
        timestamp: Int,
        width: Int,
        height: Int,
        callback: (bitmap: Bitmap?) -> Unit
    ) {
        // 是否处理完成的flag
        var isFinished = 0
        val sessionApi = mediaSession.mediaRuntimeApi
        sessionApi.getImages(
            VecLongLong(longArrayOf(millisToMicros(timestamp))),
            width,
            height,
            NLE_GET_FRAME_FLAGS.NLE_GET_FRAMES_MODE_NORMAL
        ) { byteArray: ByteArray?, t1: Int, t2: Int, t3: Int, t4: Float ->
            // 如果已经处理过了，这次就不再处理了
            if (isFinished >= 1) {
                return@getImages 1
            }
            // The bitmap takes its size from the width and height the session reports (t2, t3),
            // not from the requested size, and expects 4 bytes per pixel.
            if (byteArray != null) {
                val bitmap =
                    Bitmap.createBitmap(t2, t3, Bitmap.Config.ARGB_8888)

                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(byteArray))
                callback(bitmap)
                // 标记已经完成过了
                isFinished++
                1
            } else {
                // 取消请求图片
                mediaSession.mediaRuntimeApi.cancelGetVideoFrames()
                callback(null)
                // 标记已完成
                isFinished++
                0
            }
        }
    }

    /**
     * Converts each millisecond timestamp to microseconds in the same order, and passes every
     * frame callback to listener unfiltered, always returning 0.
     */
    fun getVideoFrameWithTime(
        timeStamps: IntArray,
        width: Int,
        height: Int,
        listener: GetImageListener
    ) {
        val sessionApi = mediaSession.mediaRuntimeApi

        sessionApi.getImages(
            VecLongLong(ArrayList<Long>(timeStamps.size).apply {
                timeStamps.forEach { add(millisToMicros(it)) }
            }),
            width,
            height,
            NLE_GET_FRAME_FLAGS.NLE_GET_FRAMES_MODE_NORMAL
        ) { data, len, imageWidth, imageHeight, extra ->
            listener.onGetImageData(data, len, imageWidth, imageHeight, extra)
            0
        }
    }

    /**
     * Scans every slot of every track; when several video segments have the material id, the last
     * one wins. Returns 1.0 when none match.
     */
    fun getVolume(materialId: String): Float {
        val tracks = nleEditor.model.tracks
        var videoSegment: NLESegmentVideo? = null
        for (track in tracks) {
            val slots = track.slots
            for (slot in slots) {
                val video = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: continue
                if (video.getMaterialId() == materialId) {
                    videoSegment = video
                }
                videoSegment ?: continue
            }
        }

        return videoSegment?.volume ?: 1.0f
    }

    /**
     * For each slot whose video segment has the material id, the volume is written to that
     * segment, to its keyframe segments and to the owning track. Audio is enabled only for a
     * volume other than 0. Each match is committed and marked done on its own.
     */
    fun setVolume(materialId: String, volume: Float) {
        val tracks = nleEditor.model.tracks
        for (track in tracks) {
            val slots = track.slots
            for (slot in slots) {
                var videoSegment: NLESegmentVideo? = null
                val video = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: continue
                if (video.getMaterialId() == materialId) {
                    videoSegment = video
                }
                videoSegment ?: continue

                for (keyFrame in slot.keyframes) {
                    val keySeg = NLESegmentVideo.dynamicCast(keyFrame.mainSegment) ?: continue
                    keySeg.volume = volume
                    keySeg.setEnableAudio(volume != 0F)
                }

                track.volume = volume
                videoSegment.setEnableAudio(volume != 0F)
                videoSegment.volume = volume
                nleEditor.commit()
                nleEditor.done()
            }
        }
    }

    /**
     * With enable true, only stickers with an animation cached by fixModel get it back, and the
     * others are left as they are. With enable false, every sticker's animation is cleared. The
     * model is committed once, even if no sticker changed.
     */
    fun setTextAnimSwitch(enable: Boolean) {
        val model = nleEditor.model ?: return
        val stickerTracks = model.tracks?.filter {
            it.trackType == NLETrackType.STICKER
        } ?: emptyList()
        for (track in stickerTracks) {
            val slots = track.slots ?: continue
            for (slot in slots) {
                val sticker = NLESegmentSticker.dynamicCast(slot.mainSegment) ?: continue
                if (enable) {
                    val animation = stickerAnimations[sticker.getMaterialId()] ?: continue
                    sticker.animation = animation
                } else {
                    sticker.animation = null
                }
            }
        }

        nleEditor.commit()
    }

    /**
     * Acts only on the first sticker with this material id, then commits and returns. If there is
     * no match, nothing is committed.
     */
    fun setTextAnimSwitch(materialId: String, enable: Boolean) {
        LogUtil.d(TAG, "setTextAnimSwitch materialId: $materialId, enable: $enable")
        val model = nleEditor.model ?: return
        val stickerSegmentItemList = model.tracks?.filter {
            it.trackType == NLETrackType.STICKER
        } ?: return
        for (item in stickerSegmentItemList) {
            val slots = item.slots ?: continue
            for (slot in slots) {
                val sticker =
                    NLESegmentSticker.dynamicCast(slot.mainSegment) ?: continue
                val id = sticker.getMaterialId()
                if (id == materialId) {
                    if (enable) {
                        stickerAnimations[id]?.let { animation ->
                            sticker.animation = animation
                        }
                    } else {
                        sticker.animation = null
                    }
                    nleEditor.commit()
                    return
                }
            }
        }
    }

    fun cancelGetVideoFrames() {
        mediaSession.mediaRuntimeApi.cancelGetVideoFrames()
    }

    /**
     * Stops a compile started by compile() through the shared compiler.
     */
    fun cancelCompile() {
        compiler.cancelCompile()
    }

    /**
     * The source's original model, not the edited one held by nleEditor.
     */
    fun getOriModel(): NLEModel? {
        return talneNorSource.oriModel
    }

    /**
     * Calls done() on the editor first, then returns the serialised current model from store().
     */
    fun getModelData(): String {
        nleEditor.done()

        return nleEditor.store()
    }

    /**
     * The session's resolution pair is (width, height).
     */
    fun getConfigCanvasSize(): Size {
        val resolution = mediaSession.mediaRuntimeApi.videoResolution

        return Size(
            resolution.first, resolution.second
        )
    }

    /**
     * 合并素材时长和裁剪后的宽高
     */
    private fun mergeMediaItemDurations(destList: MutableList<MediaItem>, oriList: List<MediaItem>?) {
        // For each new item whose materialId also appears in the original list, timing, clip size,
        // reverse, sub-video and group fields are taken from the first original match. All other
        // fields, such as the chosen media, are kept. Items without a match, or a null oriList,
        // are left unchanged.
        for ((index, item) in destList.withIndex()) {
            val oriItem = oriList?.find { it.materialId == item.materialId }
            if (oriItem != null) {
                destList[index] = item.copy(
                    targetStartTime = oriItem.targetStartTime,
                    isSubVideo = oriItem.isSubVideo,
                    isReverse = oriItem.isReverse,
                    clipWidth = oriItem.clipWidth,
                    clipHeight = oriItem.clipHeight,
                    duration = oriItem.duration,
                    targetEndTime = oriItem.targetEndTime,
                    relation_video_group = oriItem.relation_video_group
                )
            }
        }
    }

    /**
     * Null when the slot has no keyframes; getTextSegment uses this to choose its branch.
     */
    private fun NLETrackSlot.getFirstKeyframe(): NLETrackSlot? {
        return keyframes?.firstOrNull()
    }

    // 素材路径的 MD5, 用作抠像工作目录名
    private fun String.md5(): String {
        // MD5 of the UTF-8 bytes as lowercase hex. BigInteger drops leading zeros, so padStart
        // restores a fixed 32-character name.
        val md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(toByteArray())).toString(16).padStart(32, '0')
    }

    /**
     * Prepares a freshly built model for this session. It adds a disabled 9:16 placeholder cover
     * when the model has none, and removes empty NONE tracks. It then handles each track by type:
     * it finds image, audio-filter, matting and chroma resources on video tracks, sets material
     * ids, fallback fonts and cached animations on stickers, and names adjust filters.
     */
    @Suppress("ComplexMethod")
    private fun fixModel(model: NLEModel) {
        if (model.cover == null) {
            val cover = NLEVideoFrameModel().apply {
                // 创建一个空的 cover
                val fakeMaterial = NLEResourceNode().apply {
                    resourceFile = ""
                    resourceType = NLEResType.IMAGE
                }
                coverMaterial = NLEStyCanvas().apply {
                    type = NLECanvasType.VIDEO_FRAME
                    image = fakeMaterial
                }
                videoFrameTime = 0
                canvasRatio = 9f / 16f
                enable = false
            }
            model.cover = cover
        }
        // Counts filter tracks in model order, so adjust filters are numbered 1, 2 and so on.
        var filterIndex = 0
        val tracks = model.tracks ?: return
        for (track in tracks) {
            if (track.trackType == NLETrackType.NONE && track.slots.isEmpty()) {
                model.removeTrack(track)
                continue
            }

            // Copies the track type into the extra track type for every track that is kept.
            track.extraTrackType = track.trackType

            when (track.trackType) {
                NLETrackType.VIDEO -> {
                    track.setVETrackType("video")
                    track.slots?.let { slots ->
                        for (slot in slots) {
                            // Only main-track video segments with an image canvas are checked; if
                            // the image path is a folder, it is replaced with the image file that
                            // FileUtils.findImageFilePath finds inside it.
                            if (track.mainTrack) {
                                val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment)
                                if (videoSegment != null && videoSegment.canvasStyle?.type == NLECanvasType.IMAGE) {
                                    videoSegment.canvasStyle?.image?.resourceFile?.let {
                                        if (File(it).isDirectory) {
                                            videoSegment.canvasStyle?.image?.resourceFile =
                                                FileUtils.findImageFilePath(it)
                                        }
                                    }
                                }
                            }

                            // The filter resource is treated as a folder. Each .dat file found
                            // replaces the path, so the last one listed wins, and the filter's
                            // time range is set to the slot's range. If the path is not a folder,
                            // listFiles returns null and nothing changes.
                            slot.audioFilter?.let { audioFilterNode ->
                                File(audioFilterNode.segment.effectSDKFilter.resourceFile).listFiles()
                                    ?.forEach { file ->
                                        if (file.path.endsWith(".dat")) {
                                            slot.audioFilter.segment.effectSDKFilter.resourceFile =
                                                file.path
                                            audioFilterNode.startTime = slot.startTime
                                            audioFilterNode.endTime = slot.endTime
                                        }
                                    }
                            }
                        }
                    }
                    // Each matted slot gets its own work folder under aiMattingDir, named by the
                    // MD5 of the resource path. The clip range comes from the video segment, or
                    // falls back to 0 through measuredEndTime.
                    var trackSlot = track.slots
                        .filter { it.aiMatting != null }
                    for (slot in trackSlot) {
                        val path: StringBuilder = StringBuilder(aiMattingDir)
                        val materialFile =
                            File(path.toString(), slot.mainSegment.resource.resourceFile.md5())
                        if (!materialFile.exists()) {
                            materialFile.mkdirs()
                        }
                        slot.aiMatting.segment.workSpace = materialFile.absolutePath
                        slot.aiMatting.segment.aiMattingCilpStart =
                            NLESegmentVideo.dynamicCast(slot.mainSegment)?.timeClipStart
                                ?: 0
                        slot.aiMatting.segment.aiMattingCilpEnd =
                            NLESegmentVideo.dynamicCast(slot.mainSegment)?.timeClipEnd
                                ?: slot.measuredEndTime
                    }

                    // For video segments marked mutable, the chroma key resource paths are cleared
                    // on every chroma channel of the slot.
                    trackSlot = track.slots
                        .filter { it.chromaChannels.size > 0 }

                    for (slot in trackSlot) {
                        val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment)
                            ?: continue
                        if (videoSegment.getMutable() == "true") {
                            for (chromaChannel in slot.chromaChannels) {
                                chromaChannel.segment.effectSDKChroma.resourceFile = ""
                            }
                        }
                    }
                }
                // Audio filters are resolved to a .dat file the same way as on video tracks.
                NLETrackType.AUDIO -> {
                    track.setVETrackType("audio")
                    val trackSlot = track.slots
                        .filter { it.audioFilter != null }

                    for (slot in trackSlot) {
                        File(slot.audioFilter.segment.effectSDKFilter.resourceFile).listFiles()
                            ?.forEach { file ->
                                if (file.path.endsWith(".dat")) {
                                    slot.audioFilter.segment.effectSDKFilter.resourceFile =
                                        file.path
                                    slot.audioFilter.startTime = slot.startTime
                                    slot.audioFilter.endTime = slot.endTime
                                }
                            }
                    }
                }
                NLETrackType.STICKER -> {
                    track.setVETrackType("sticker")

                    for (slot in track.slots) {
                        // For NLE templates, each font gets its resource id back from the
                        // origin_res_id extra; a font without this extra, or with an empty one,
                        // keeps its current id.
                        if (talneNorSource.sourceInfo.isNLETemplate()) {
                            // 用 origin_res_id 还原字体的资源 id
                            NLESegmentTextTemplate.dynamicCast(slot.mainSegment)?.let { segmentTextTemplate ->
                                for (font in segmentTextTemplate.fonts) {
                                    font.resourceId =
                                        font.getExtra("origin_res_id")?.takeIf {
                                            it.isNotEmpty()
                                        } ?: continue

                                }
                            }
                        }

                        // Using the slot uuid as material id makes the material-id lookups in
                        // getTextSegment and setTextAnimSwitch match this slot.
                        NLESegmentTextSticker.dynamicCast(slot.mainSegment)?.let { segmentSticker ->
                            segmentSticker.setMaterialId(slot.uuid)
                            // NLE templates take the model-level fallback_font_path JSON array;
                            // other sources take it from the style's fallback font path. If
                            // parsing fails, the result is null and no fallback font is added.
                            val fallbackList = (
                                if (talneNorSource.sourceInfo.isNLETemplate()) {
                                    runCatching {
                                        jsonParser.parse(model.getExtra("fallback_font_path")).asJsonArray
                                    }.getOrNull()
                                } else {
                                    runCatching {
                                        jsonParser.parse(segmentSticker.style.fallbackFont.resourceFile).asJsonArray
                                    }.getOrNull()
                                }
                                )

                            // Each array entry is added to the style as a FONT resource node.
                            fallbackList?.forEach {

                                segmentSticker.style
                                    ?.let { style ->
                                        NLEResourceNode().apply {
                                            resourceFile = it.asString
                                            resourceType = NLEResType.FONT
                                            style.addFallbackFontList(this)
                                        }
                                    }
                            }

                            // Caches the animation so that start() and setTextAnimSwitch can
                            // restore it after it has been cleared.
                            segmentSticker.animation?.let {
                                stickerAnimations[segmentSticker.getMaterialId()] = it
                            }

                            // Text template clips get their own uuid as material id. Fallback
                            // fonts come from the model extra for NLE templates and from the
                            // template's own extra otherwise.
                            NLESegmentTextTemplate.dynamicCast(slot.mainSegment)?.let { textTemplate ->
                                textTemplate.textClips?.forEach {
                                    it.setMaterialId(it.uuid)
                                }

                                val templateFallbackList = (
                                    if (talneNorSource.sourceInfo.isNLETemplate()) {
                                        runCatching {
                                            jsonParser.parse(model.getExtra("fallback_font_path")).asJsonArray
                                        }.getOrNull()
                                    } else {
                                        runCatching {
                                            jsonParser.parse(textTemplate.getExtra("fallback_font_path")).asJsonArray
                                        }.getOrNull()
                                    }
                                    )

                                templateFallbackList?.forEach {
                                    NLEResourceNode().apply {
                                        resourceFile = it.asString
                                        resourceType = NLEResType.FONT
                                        textTemplate.addFallbackFontList(this)
                                    }
                                }
                            }
                        }
                    }
                }
                // Example: the second filter track under an English locale is named Adjust2; under
                // a zh locale, the Chinese label is used instead.
                NLETrackType.FILTER -> {
                    filterIndex++
                    var name = if (TextUtils.equals(
                            Locale.getDefault().language,
                            "zh"
                        )
                    ) "调节"
                    else {
                        "Adjust"
                    }
                    name += filterIndex
                    // The name is applied only when the first slot's first filter is of ADJUST
                    // type, and is set on that filter and on the slot's main filter segment.
                    track.slots?.takeIf { it.size > 0 }?.firstOrNull()?.apply {
                        filters?.takeIf { it.isNotEmpty() }?.get(0)?.apply {
                            if (segment.effectSDKFilter.resourceType == NLEResType.ADJUST) {
                                segment.setFilterName(name)
                                NLESegmentFilter.dynamicCast(mainSegment)?.setFilterName(name)
                            }
                        }
                    }
                    // If the first slot has no filter list, or an empty one, its main filter
                    // segment is wrapped in a new NLEFilter and added.
                    track.slots?.takeIf { it.size > 0 }?.firstOrNull()?.apply {
                        val filterList = filters
                        if (filterList == null || filterList.isEmpty()) {
                            NLESegmentFilter.dynamicCast(mainSegment)?.let {
                                val filter = NLEFilter().apply {
                                    setSegment(it)
                                }

                                addFilter(filter)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from release() with the source's cutSource value.
     */
    interface PlayerReleaseListener {
        fun onPlayerRelease(path: String)
    }
}
