/*
 * Turns editing actions into changes on the NLE model. It builds and extends the main video track,
 * adds picture-in-picture slots, and moves, clips, copies, deletes, reverses, rotates, mirrors and
 * freezes slots. It also sets volume, alpha, speed, crop, mask and cover. Many methods take the
 * selected track and slot from the base handler, edit slots, segments and resources in place in
 * microseconds (media metadata durations are milliseconds and get converted), keep the
 * original-audio track in step through OriAudioTrackSlotSyncManager, realign keyframes, and end
 * with a commit that often carries a JSON action message. Results reach the UI as named
 * editor-context variables, LiveDataBus posts and player seeks, and freeze-frame state is held in
 * fields between the caller's thread and the IO dispatcher.
 */
package com.ss.ugc.android.editor.core.handler.real

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.bytedance.ies.nle.editor_jni.NLEAIMatting
import com.bytedance.ies.nle.editor_jni.NLECanvasType
import com.bytedance.ies.nle.editor_jni.NLEChromaChannel
import com.bytedance.ies.nle.editor_jni.NLEPoint
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentEffect
import com.bytedance.ies.nle.editor_jni.NLESegmentMask
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLEStyCanvas
import com.bytedance.ies.nle.editor_jni.NLEStyCrop
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.nle.editor_jni.NLEVideoFrameModel
import com.bytedance.ies.nle.mediapublic.util.millisToMicros
import com.ss.android.dalrivio.VEEditor
import com.ss.android.dalrivio.VEUtils
import com.ss.ugc.android.editor.core.EditorCoreInitializer
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.NLESupportUtils
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.CanvasRatio
import com.ss.ugc.android.editor.core.api.params.ChangeCurveSpeedParam
import com.ss.ugc.android.editor.core.api.params.ChangeSpeedParam
import com.ss.ugc.android.editor.core.api.params.CropParam
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.ss.ugc.android.editor.core.api.params.ImageCoverParam
import com.ss.ugc.android.editor.core.api.params.ImportParam
import com.ss.ugc.android.editor.core.api.params.MaskParam
import com.ss.ugc.android.editor.core.api.params.ORIGINAL
import com.ss.ugc.android.editor.core.api.params.RATIO_16_9
import com.ss.ugc.android.editor.core.api.params.RATIO_1_1
import com.ss.ugc.android.editor.core.api.params.RATIO_3_4
import com.ss.ugc.android.editor.core.api.params.RATIO_4_3
import com.ss.ugc.android.editor.core.api.params.RATIO_9_16
import com.ss.ugc.android.editor.core.api.params.StateCode
import com.ss.ugc.android.editor.core.api.params.convertPath
import com.ss.ugc.android.editor.core.api.params.mediaType
import com.ss.ugc.android.editor.core.avgSpeed
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.commitDoneWithMsg
import com.ss.ugc.android.editor.core.currentPosition
import com.ss.ugc.android.editor.core.doneWithMsg
import com.ss.ugc.android.editor.core.event.AdjustClipRangeEvent
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.event.SelectedTrackSlotEvent
import com.ss.ugc.android.editor.core.event.UpdateRotateEvent
import com.ss.ugc.android.editor.core.ext.MediaSourceType
import com.ss.ugc.android.editor.core.fileInfo
import com.ss.ugc.android.editor.core.getAddTrackLayer
import com.ss.ugc.android.editor.core.getAudioTrackList
import com.ss.ugc.android.editor.core.getCurSlotIndex
import com.ss.ugc.android.editor.core.getFilterAdjustTrackList
import com.ss.ugc.android.editor.core.getFilterFilterTrackList
import com.ss.ugc.android.editor.core.getMaxLayer4Slot
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getPipTrackList
import com.ss.ugc.android.editor.core.getStickerTrackList
import com.ss.ugc.android.editor.core.getVETrackType
import com.ss.ugc.android.editor.core.getVolume
import com.ss.ugc.android.editor.core.handler.IReverseListener
import com.ss.ugc.android.editor.core.handler.ITrackNLEHandler
import com.ss.ugc.android.editor.core.hasOriginAudio
import com.ss.ugc.android.editor.core.isBGMTrack
import com.ss.ugc.android.editor.core.isEffectSlot
import com.ss.ugc.android.editor.core.isImageSlot
import com.ss.ugc.android.editor.core.listener.ActionMsg
import com.ss.ugc.android.editor.core.listener.ActionType
import com.ss.ugc.android.editor.core.listener.IVEReverseListener
import com.ss.ugc.android.editor.core.mapper.OriAudioTrackSlotSyncManager
import com.ss.ugc.android.editor.core.markFollowMax
import com.ss.ugc.android.editor.core.nleTrackType
import com.ss.ugc.android.editor.core.publicUtils.MediaUtil
import com.ss.ugc.android.editor.core.publicUtils.VideoMetaDataInfo
import com.ss.ugc.android.editor.core.setAlpha
import com.ss.ugc.android.editor.core.setTrackLayer
import com.ss.ugc.android.editor.core.setVETrackType
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.core.setVolume
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey
import com.ss.ugc.android.editor.core.toMicro
import com.ss.ugc.android.editor.core.toMilli
import com.ss.ugc.android.editor.core.trackMaxLayer
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import com.ss.ugc.android.editor.core.utils.FileUtil
import com.ss.ugc.android.editor.core.utils.GsonUtil
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.core.utils.Toaster
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Track-level handler that reads the current selection (selectedNleTrack, selectedNleTrackSlot,
 * nleModel, player) from BaseNLEHandler, so methods that use the `!!` forms need a track and slot
 * to be selected before they are called.
 */
class TrackNLEHandler(editorContext: IEditorContext) : BaseNLEHandler(editorContext),
  ITrackNLEHandler {

  /**
   * Track holding the slot being frozen; freezeFrame sets it before switching to the IO
   * dispatcher, and addMedia2ViceTrack inserts the frozen image into this track rather than into
   * whatever is selected later.
   */
  var currentFreezeTrack: NLETrack? = null
  /**
   * Slot whose frame is being frozen; the IO block compares its uuid with the uuid captured at
   * call time and gives up if the two differ.
   */
  var currentFreezeSlot: NLETrackSlot? = null
  /**
   * Insert position worked out on the calling thread by getInsertIndex, then handed to
   * insertMediasClip2ViceTrack once the frame bitmap is saved; null means addMedia2ViceTrack
   * inserts nothing.
   */
  private var freezeFrameInsertIndex: Int? = null

  /**
   * Rebuilds the model from scratch: every existing track is cleared and replaced by a single main
   * track holding the chosen media end to end. The canvas ratio and a disabled cover are then set,
   * and the result is committed.
   */
  override fun initMainTrack(
    selectedMedias: List<EditMedia>
  ) {
    // The main track is tagged as video both through the VE track-type string and through
    // extraTrackType, because other code here looks tracks up by either one.
    val mainTrack = NLETrack().apply {
      this.mainTrack = true
      setVETrackType("video")
      extraTrackType = NLETrackType.VIDEO
    }
    // time is the running start of the next slot in microseconds, so each slot begins where the
    // previous one ended.
    var time = 0L
    var firstSlotWidthHeightSet = false
    // Fallback ratio used for ORIGINAL when no media has a non-zero height; it matches the value
    // the when block gives RATIO_9_16.
    var defaultRatio = 0.5625f
    selectedMedias.forEach {
      // The `?: return` here is a non-local return out of initMainTrack: if any one media has no
      // metadata, the whole call ends before clearTrack, leaving the model and its commit
      // untouched.
      val fileInfo = fileInfo(
          it.path,
          it.mediaType
      ) ?: return
      val hasAudio = VEUtils.getAudioFileInfoForAllTracks(it.path).isNotEmpty()
      val slot = NLETrackSlot()
      val videoSegment = NLESegmentVideo()
      val nleResourceAV = NLEResourceAV().apply {
        setHasAudio(hasAudio)
        this.resourceType =
          if (it.isVideo) NLEResType.VIDEO else NLEResType.IMAGE
        // Videos use their own length; images use the PICTURE_TRACK_TIME setting, in milliseconds,
        // with a default of 4000, which converts to 4,000,000 microseconds.
        duration = if (it.isVideo)
          TimeUnit.MILLISECONDS.toMicros(fileInfo.duration.toLong())
        else TimeUnit.MILLISECONDS.toMicros(
            KVSettingsManager.get(SettingsKey.PICTURE_TRACK_TIME, 4000L)
        )
        // A rotation of 90 or 270 swaps width and height, so the resource holds the displayed
        // size. For example, 1920x1080 metadata with rotation 90 is stored as width 1080 and
        // height 1920.
        if (fileInfo.rotation == 90 || fileInfo.rotation == 270) {
          height = fileInfo.width.toLong()
          width = fileInfo.height.toLong()
        } else {
          height = fileInfo.height.toLong()
          width = fileInfo.width.toLong()
        }
        // Only the first media with a non-zero height sets defaultRatio, and the check also guards
        // the division. The 1080x1920 example above gives 1080/1920 = 0.5625.
        if (height != 0L && !firstSlotWidthHeightSet) {
          firstSlotWidthHeightSet = true
          defaultRatio = width.toFloat() / height.toFloat()
        }
        this.resourceFile = it.path
      }
      videoSegment.setAVFile(nleResourceAV)
      videoSegment.timeClipStart = 0L
      // The clip window spans the whole resource, from 0 to the same duration assigned to the
      // resource above.
      videoSegment.timeClipEnd = if (it.isVideo) TimeUnit.MILLISECONDS.toMicros(fileInfo.duration.toLong())
      else {
        TimeUnit.MILLISECONDS.toMicros(
            KVSettingsManager.get(SettingsKey.PICTURE_TRACK_TIME, 4000L)
        )
      }
      videoSegment.keepTone = true
      EditorCoreUtil.setDefaultCanvasColor(videoSegment)
      slot.mainSegment = videoSegment
      // endTime comes from measuredEndTime, which the NLE derives from the segment just attached.
      // The running total then moves forward by the slot's duration: two 3,000,000 µs clips give
      // slots at 0 to 3,000,000 and 3,000,000 to 6,000,000.
      slot.startTime = time
      slot.endTime = slot.measuredEndTime
      time += slot.duration
      mainTrack.addSlot(slot)
    }
    // clearTrack runs only after every media has been read, so an early return above never leaves
    // an empty model.
    nleModel.clearTrack()
    nleModel.addTrack(mainTrack)
    // Flag stored as the string "true" on the main track; it is written here only and is not read
    // anywhere in this handler.
    nleModel.mainTrack.setExtra(
        "is_maintrack_mute_enable", true.toString()
    )

    val ratio: CanvasRatio =
      KVSettingsManager.get(SettingsKey.FIXED_CANVAS_RATIO, ORIGINAL)

    // A fixed ratio from settings wins; ORIGINAL falls back to the first media's width/height.
    nleModel.canvasRatio = when (ratio) {
      is RATIO_9_16 -> 0.5625f
      is RATIO_3_4 -> 0.75f
      is RATIO_1_1 -> 1.0f
      is RATIO_4_3 -> 1.3333334f
      is RATIO_16_9 -> 1.7777778f
      is ORIGINAL -> defaultRatio
    }
    // The same ratio is published under "change_ratio_event" so listeners on the editor context
    // learn the canvas shape.
    editorContext.setVariable(
        "change_ratio_event", when (ratio) {
      is RATIO_9_16 -> 0.5625f
      is RATIO_3_4 -> 0.75f
      is RATIO_1_1 -> 1.0f
      is RATIO_4_3 -> 1.3333334f
      is RATIO_16_9 -> 1.7777778f
      is ORIGINAL -> defaultRatio
    }
    )
    // The cover starts as a video-frame canvas with an image node that points at no file, at frame
    // time 0 and disabled; importImageCover later fills it in.
    val nleStyCanvas = NLEStyCanvas().apply {
      type = NLECanvasType.VIDEO_FRAME
      image = NLEResourceNode().apply {
        this.resourceFile = ""
        this.resourceType = NLEResType.IMAGE
      }
    }
    nleModel.cover = NLEVideoFrameModel().apply {
      this.coverMaterial = nleStyCanvas
      this.videoFrameTime = 0L
      this.enable = false
    }
    // Commits straight through nleEditor with no action message and no commitLevel choice.
    nleEditor.commitDone()
  }

  /**
   * Inserts media into the main track starting at param.insertIndex, shifting later slots right,
   * then realigns original audio, re-sorts, fixes keyframes, commits, and either selects the first
   * new slot or seeks to it.
   */
  override fun addMediaToMainTrack(
    selectedMedias: List<EditMedia>,
    param: ImportParam
  ) {
    // Both insertIndex and lastTime are required; without either, nothing is added or committed.
    val importIndex = param.insertIndex ?: return
    var firstSlot: NLETrackSlot? = null
    // size is the next insert index and goes up by one per media added, so a batch keeps its
    // order: three media at index 2 land at 2, 3 and 4.
    var size = importIndex
    // lastTime is the duration, in milliseconds, given to image media.
    val childDuration = param.lastTime ?: return
    val isAllMute = param.isAllMute
    selectedMedias.forEach {
      // Metadata, the audio probe and resourceFile all use the converted path, not the raw media
      // path.
      val fileReadPath = it.convertPath()
      val fileInfo =
        fileInfo(fileReadPath, it.mediaType) ?: return@forEach
      if (fileInfo.duration == 0) return@forEach
      val nleTrackSlot = NLETrackSlot()
      val videoSegment = NLESegmentVideo()
      val hasAudio = VEUtils.getAudioFileInfoForAllTracks(
          fileReadPath
      ).isNotEmpty()
      val videoAv = NLEResourceAV()
      // The width/height swap for rotation 90/270 is decided before the resource is built; other
      // rotations keep the file's order.
      val widthParam =
        if (fileInfo.rotation != 90 && fileInfo.rotation != 270) fileInfo.width else fileInfo.height
      val heightParam =
        if (fileInfo.rotation != 90 && fileInfo.rotation != 270) fileInfo.height else fileInfo.width
      videoAv.apply {
        this.resourceType =
          if (it.isVideo) NLEResType.VIDEO else NLEResType.IMAGE
        duration = if (it.isVideo)
          TimeUnit.MILLISECONDS.toMicros(fileInfo.duration.toLong())
        else TimeUnit.MILLISECONDS.toMicros(childDuration)

        height = heightParam.toLong()
        width = widthParam.toLong()
        this.resourceFile = fileReadPath
        this.setHasAudio(hasAudio)
      }
      videoSegment.setAVFile(videoAv)
      videoSegment.timeClipStart = 0L
      videoSegment.timeClipEnd = if (it.isVideo)
        TimeUnit.MILLISECONDS.toMicros(fileInfo.duration.toLong())
      else TimeUnit.MILLISECONDS.toMicros(childDuration)

      videoSegment.keepTone = true
      // Volume starts at 1 only when the file has an audio track. When the main track is all
      // muted, the would-be volume is kept in "slot_mute_volume" and the live volume is forced to
      // 0, matching what closeOriVolume stores on a mute.
      videoSegment.volume = if (hasAudio) 1f else 0f
      if (hasAudio && isAllMute == true) {
        nleTrackSlot.setExtra("slot_mute_volume", videoSegment.volume.toString())
        videoSegment.volume = 0f
      }
      EditorCoreUtil.setDefaultCanvasColor(videoSegment)
      nleTrackSlot.mainSegment = videoSegment
      // The slot's startTime is left at its default here; timeSort below places the slots along
      // the timeline.
      nleTrackSlot.endTime = nleTrackSlot.duration
      nleTrackSlot.setExtra(
          "slot_extra_source_type", MediaSourceType.UploadFromEditorPro
          .value.toString()
      )
      // The slot now sitting at the insert index is read before insertion, so it is the one about
      // to be pushed right. Its first chroma channel is deep-cloned onto the new slot, so the two
      // don't share one channel.
      val curTrackSlot = editorContext.getMainTrack().getSlotByIndex(size)
      curTrackSlot?.chromaChannels?.firstOrNull()?.let {
        NLEChromaChannel.dynamicCast(it.deepClone(true))?.let { clone ->
          nleTrackSlot.addChromaChannel(clone)
        }
      }
      // For a freeze insert, the new slot takes the neighbour's position, scale, rotation and AI
      // matting (applied with CommitLevel.NONE so only the final commit below records anything),
      // so the inserted frame lines up on screen.
      if (param.isFreezeTrigger) {
        if (curTrackSlot?.aiMatting != null) {
          editorContext.editor.applyAIMatting(nleTrackSlot, CommitLevel.NONE)
        }
        if (curTrackSlot != null) {
          nleTrackSlot.transformX = curTrackSlot.transformX
          nleTrackSlot.transformY = curTrackSlot.transformY
          nleTrackSlot.scale = curTrackSlot.scale
          nleTrackSlot.rotation = curTrackSlot.rotation
        }
      }
      // `size++` passes the current index and then moves it forward for the next media.
      editorContext.getMainTrack().addSlotAtIndex(nleTrackSlot, size++)
      if (firstSlot == null) {
        firstSlot = nleTrackSlot
      }
    }
    // Original-audio slots are realigned to the new video order before timeSort, and then every
    // slot's keyframes are adjusted to the positions it ends up with.
    OriAudioTrackSlotSyncManager.realignVideoAndAudioSlot(nleModel)
    OriAudioTrackSlotSyncManager.realign(nleModel)
    editorContext.getMainTrack().timeSort()
    val actionMsg = ActionMsg(ActionType.ADD_VIDEO.nameId)

    editorContext.getMainTrack().sortedSlots.let {
      for (slot in it) {
        slot.adjustKeyFrame()
      }
    }
    editorContext.doneWithMsg(GsonUtil.toJson(actionMsg))
    // With shouldSelect the first inserted slot is published as a selection event; otherwise the
    // player is only asked to seek to its start. firstSlot can be null if every media was skipped.
    if (param.shouldSelect) editorContext.setVariable(
        "select_slot_event",
        SelectSlotEvent(firstSlot)
    )
    else editorContext.setVariable("seek_to_slot_start", firstSlot)
  }

  /**
   * Places one media on a picture-in-picture track at param.startTime. It reuses the topmost
   * existing track where the media fits, otherwise it creates a new track one layer above the
   * current maximum, then commits and seeks to the start time.
   */
  override fun addMediaToSubTrack(
    selectedMedia: EditMedia,
    param: ImportParam
  ): NLETrackSlot? {

    val sortedPipTrackList = getPipTrackList(editorContext.getNLEModel())
    var firstInsertableTrack: NLETrack? = null
    if (sortedPipTrackList.isNotEmpty()) {
      // The iterator starts at the end of the list and walks backwards, so the last track in
      // getPipTrackList order is tried first.
      val listIterator = sortedPipTrackList.listIterator(sortedPipTrackList.size)
      while (listIterator.hasPrevious()) {
        val track = listIterator.previous()
        val time = param.startTime ?: 0L
        // A track is rejected at once if a slot covers the insert time, with start inclusive and
        // end exclusive: a slot from 2,000,000 to 5,000,000 blocks time 2,000,000 but not
        // 5,000,000.
        val firstIntersectSlot = track.sortedSlots.firstOrNull { slot ->
          slot.startTime <= time && slot.endTime > time
        }
        val canInsert = if (firstIntersectSlot != null) false else {
          if (track.sortedSlots.isNullOrEmpty()) true
          else {
            // If the insert time is before the track's last slot ends, the media must fit in the
            // gap before the next slot that starts after that time; an insert time at or past the
            // last end always fits.
            if (time < track.sortedSlots.last().endTime) {
              val sourcePath = selectedMedia.convertPath()
              // duration is the media length in the track's microsecond scale: the picture setting
              // times 1000 for images, or the probed video length times 1000.
              val duration: Int = if (MediaUtil.isImage(sourcePath)) {
                (KVSettingsManager.get(SettingsKey.PICTURE_TRACK_TIME, 4000L) * 1000).toInt()
              } else {
                val realVideoMetaDataInfo = MediaUtil.getRealVideoMetaDataInfo(sourcePath)
                realVideoMetaDataInfo.duration * 1000
              }
              val secondIntersectSlot = track.sortedSlots.filter {
                it.startTime > time
              }.first()
              // Fits when the gap from the insert time to the next slot's start is at least the
              // media length. For example, time 1,000,000, next slot at 6,000,000 and a 4,000,000
              // media leave a gap of 5,000,000, so it fits.
              secondIntersectSlot == null || (secondIntersectSlot.startTime - time >= duration)
            } else true
          }
        }
        if (canInsert) {
          firstInsertableTrack = track
          break
        }
      }
    }

    val isNeedNewTrack = firstInsertableTrack == null
    // trackLayer is written to the track's "track_layer" extra and to setTrackLayer only when a
    // new track is made; it is the current maximum plus one.
    var trackLayer: Int = trackMaxLayer(nleModel)

    if (isNeedNewTrack) trackLayer++
    var transform = 1
    // transform becomes one more than the highest transformZ of any picture-in-picture slot, or 1
    // when there are none. It is passed as generatePipTrackSlot's trackLayer argument and becomes
    // the new slot's layer.
    getPipTrackList(editorContext.editor.nleModel).forEach { track: NLETrack ->
      track.slots.forEach { slot: NLETrackSlot ->
        transform = max(transform, slot.transformZ + 1)
      }
    }
    val insertedSlot = generatePipTrackSlot(selectedMedia, param, transform)
    if (isNeedNewTrack) {
      // A new track takes its NLE layer from getAddTrackLayer, while "track_layer" holds the
      // separate counter from trackMaxLayer; both are set before the track is added to the model.
      val trackId = getAddTrackLayer(nleModel, "video")
      val videoTrack = NLETrack().apply {
        layer = trackId
        setVETrackType("video")
        extraTrackType = NLETrackType.VIDEO
        mainTrack = false
        addSlot(insertedSlot)
        setExtra("track_layer", trackLayer.toString())
        setExtra("track_extra_pip", "true")
      }
      setTrackLayer(nleModel, trackLayer)
      nleModel.addTrack(videoTrack)
    } else {
      firstInsertableTrack?.addSlot(insertedSlot)
    }
    // Only the main track is re-sorted; the picture-in-picture track keeps the slot where its
    // startTime puts it.
    editorContext.getMainTrack().timeSort()
    val msg = ActionMsg(ActionType.ADD_OVERLAY.nameId)
    editorContext.doneWithMsg(GsonUtil.toJson(msg))
    // The player moves to the insert time only when the param carries one, even though insertion
    // itself defaulted to 0.
    param.startTime?.let { editorContext.player.seekAndMoveTrackAsync(it) }
    return insertedSlot
  }

  /**
   * Builds a picture-in-picture slot from one media without adding it anywhere; it returns null
   * when param.lastTime is missing.
   */
  private fun generatePipTrackSlot(
    selectedMedia: EditMedia,
    param: ImportParam,
    trackLayer: Int
  ): NLETrackSlot? {
    val lastResLast = param.lastTime ?: return null
    val fileReadPath = selectedMedia.convertPath()
    // info is used with `!!` below, so media whose metadata can't be read throws instead of
    // returning null.
    val info = fileInfo(fileReadPath, selectedMedia.mediaType)
    val nleTrackSlot = NLETrackSlot().apply {
      layer = trackLayer
    }
    val nleSegment = NLESegmentVideo()

    val isApply = VEUtils.getAudioFileInfoForAllTracks(
        fileReadPath
    ).isNotEmpty()
    val videoAv = NLEResourceAV().apply {
      if (selectedMedia.isVideo) {
        this.resourceType = NLEResType.VIDEO
      } else {
        this.resourceType = NLEResType.IMAGE
      }
      // toMicro converts milliseconds to microseconds: a video uses its probed length, and an
      // image uses lastTime.
      duration = if (selectedMedia.isVideo) info!!.duration.toMicro()
      else lastResLast.toMicro()

      if (info!!.rotation != 90 && info.rotation != 270) {
        height = info.height.toLong()
        width = info.width.toLong()
      } else {
        height = info.width.toLong()
        width = info.height.toLong()
      }
      this.resourceFile = fileReadPath
      this.setHasAudio(isApply)
    }
    nleSegment.setAVFile(videoAv)
    nleSegment.timeClipStart = 0L
    nleSegment.timeClipEnd = if (selectedMedia.isVideo) info!!.duration.toMicro()
    else lastResLast.toMicro()

    nleSegment.keepTone = true
    // The volume is 1 only if an audio track was found in the file; the result of that check is
    // also stored as hasAudio on the resource.
    nleSegment.volume = if (isApply) 1f else 0f
    nleTrackSlot.mainSegment = nleSegment
    nleTrackSlot.startTime = param.startTime ?: 0L
    nleTrackSlot.endTime = nleTrackSlot.measuredEndTime
    // Scale comes from the client channel when one is set; otherwise 0.8, the same value as
    // SUBVIDEO_SCALE.
    nleTrackSlot.scale =
      (editorContext.editorClientChannel?.calculatePipPreviewScale(nleTrackSlot) ?: 0.8f)
    return nleTrackSlot
  }

  /**
   * Swaps the file behind the selected slot for the first chosen media while keeping the slot
   * object, its start and its layer, then puts it back in its track and commits. It returns false
   * only when the media's metadata can't be read.
   */
  override fun replaceMediaForSlot(
    selectedMedias: List<EditMedia>
  ): Boolean {
    // The sorted slot list is read before any change, so the neighbour looked up by curSlotIndex
    // below is the one that came before the selected slot.
    val nleTrackSlots = this.selectedNleTrack!!.sortedSlots
    val isSingleSlotInTrack = nleTrackSlots.size == 1
    val selectMedia = selectedMedias[0]
    val slotDurationSnapshot =
      this.selectedNleTrackSlot!!.duration
    val curSlotIndex = editorContext.getCurSlotIndex()
    val fileInfo: VideoMetaDataInfo = fileInfo(selectMedia.path, selectMedia.mediaType) ?: return false
    if (this.selectedNleTrackSlot != null) {
      val videoSegment = NLESegmentVideo.dynamicCast(
          this.selectedNleTrackSlot!!.mainSegment
      )
      val nleResourceAV = NLEResourceAV()
      nleResourceAV.resourceType =
        if (selectMedia.isVideo) NLEResType.VIDEO else NLEResType.IMAGE
      // In a one-slot track the new media keeps its own full length; otherwise the resource takes
      // the old slot duration.
      nleResourceAV.duration =
        if (isSingleSlotInTrack) TimeUnit.MILLISECONDS.toMicros(fileInfo.duration.toLong()) else slotDurationSnapshot

      if (fileInfo.rotation == 90 || fileInfo.rotation == 270) {
        nleResourceAV.height = fileInfo.width.toLong()
        nleResourceAV.width = fileInfo.height.toLong()
      } else {
        nleResourceAV.height = fileInfo.height.toLong()
        nleResourceAV.width = fileInfo.width.toLong()
      }
      nleResourceAV.resourceFile = selectMedia.path
      videoSegment.setAVFile(nleResourceAV)
      videoSegment.timeClipStart = 0L
      // With several slots the saved duration is divided down to whole milliseconds and converted
      // back, so it drops below the nearest millisecond: 4,000,500 µs becomes 4,000 ms and then
      // 4,000,000 µs.
      videoSegment.timeClipEnd = if (isSingleSlotInTrack) {
        TimeUnit.MILLISECONDS.toMicros(fileInfo.duration.toLong())
      } else {
        TimeUnit.MILLISECONDS.toMicros(
            slotDurationSnapshot / 1000
        )
      }

      videoSegment.keepTone = true
      EditorCoreUtil.setDefaultCanvasColor(videoSegment)
      this.selectedNleTrackSlot!!.startTime =
        this.selectedNleTrackSlot!!.startTime
      // A lone slot gets its end from the new file's length; otherwise measuredEndTime follows the
      // clip window just set.
      this.selectedNleTrackSlot!!.endTime =
        if (isSingleSlotInTrack) this.selectedNleTrackSlot!!.startTime + TimeUnit.MILLISECONDS.toMicros(fileInfo.duration.toLong()) else this.selectedNleTrackSlot!!.measuredEndTime

      val maxLayer = trackMaxLayer(nleModel) + 1
      // Position scale is reset to full size on the main track and to 0.8 elsewhere, matching the
      // scale new picture-in-picture slots get.
      this.selectedNleTrackSlot!!.scale = 1.0f
      this.selectedNleTrackSlot!!.layer = this.selectedNleTrackSlot?.layer ?: maxLayer
      if (!this.selectedNleTrack!!.mainTrack) {
        this.selectedNleTrackSlot!!.scale = 0.8f
      }
    }
    // Removing and re-adding makes the track take in the changed segment. When the slot is not
    // first, it goes back right after the slot that came before it, so it keeps its place.
    if (isSingleSlotInTrack) {
      this.selectedNleTrack!!.removeSlot(this.selectedNleTrackSlot)
      this.selectedNleTrack!!.addSlot(this.selectedNleTrackSlot)
    } else {
      if (curSlotIndex == 0) {
        this.selectedNleTrack!!.removeSlot(this.selectedNleTrackSlot)
        this.selectedNleTrack!!.addSlot(this.selectedNleTrackSlot)
      } else {
        // 插入到之前slot后面
        val lastSlot = nleTrackSlots[curSlotIndex - 1]
        this.selectedNleTrack!!.removeSlot(this.selectedNleTrackSlot)
        this.selectedNleTrack!!.addSlotAfterSlot(this.selectedNleTrackSlot, lastSlot)
      }
    }
    // 重排一下添加上去的素材时间线
    this.selectedNleTrack!!.timeSort()
    nleEditor.commitDone()
    return true
  }

  /**
   * Moves a main-track slot from one index to another, keeping the original-audio track in the
   * same order. It drops the end transition of whichever slot ends up last, then commits and seeks
   * to the moved slot.
   */
  override fun moveMainTrackSlot(
    nleTrackSlot: NLETrackSlot,
    fromIndex: Int,
    toIndex: Int,
    commitLevel: CommitLevel?
  ) {
    if (fromIndex == toIndex) {
      return
    }
    // Only slots with a video segment can be moved; anything else is ignored without a commit.
    val tempVideoSegment = NLESegmentVideo.dynamicCast(nleTrackSlot.mainSegment)
    tempVideoSegment ?: return

    if (nleTrackSlot.videoAnims != null) {
      for (anim in nleTrackSlot.videoAnims!!) {
        player.refreshCurrentFrame()
      }
    }

    // The original-audio order is synced before the video slot is moved, while the slot is still
    // at its old index in the track.
    OriAudioTrackSlotSyncManager.syncSort(nleModel, nleTrackSlot, toIndex)
    editorContext.getMainTrack().removeSlot(nleTrackSlot)
    editorContext.getMainTrack().addSlotAtIndex(nleTrackSlot, toIndex)

    // Both this check and the loop below clear the end transition of the slot now in the last
    // position, so no transition is left hanging past the end of the track.
    if (toIndex == editorContext.getMainTrack().slots.size - 1) {
      nleTrackSlot.setEndTransition(null)
    }
    editorContext.getMainTrack().sortedSlots.forEachIndexed { index, slot ->
      if (index == editorContext.getMainTrack().slots.size - 1) {
        slot.setEndTransition(null)
      }
    }
    // Marks the main track as reordered once; later moves find the extra already set and leave it
    // alone.
    if (!editorContext.getMainTrack().hasExtra("track_extra_is_video_edit_location")) {
      editorContext.getMainTrack().setExtra("track_extra_is_video_edit_location", true.toString())
    }
    executeCommit(commitLevel, GsonUtil.toJson(ActionMsg(ActionType.VIDEO_ORDER.nameId)))

    editorContext.setVariable("seek_to_slot_start", nleTrackSlot)
  }

  /**
   * Trims a main-track slot to a source window given in milliseconds (start and duration), resizes
   * the slot to match, syncs original audio, clamps animations and keyframes, and commits.
   */
  override fun clipMainTrackSlot(
    slot: NLETrackSlot,
    start: Int,
    duration: Int,
    side: Int,
    commitLevel: CommitLevel?
  ) {
    editorContext.player.pause()
    val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment)
    // A new duration within 3 ms of the current clip length counts as no change: the player only
    // seeks to the start when side is 0, or to the end otherwise, and nothing is committed. A
    // 5,000 ms clip dragged to 5,002 ms takes this path.
    if (Math.abs(
            duration - (videoSegment.timeClipEnd - videoSegment.timeClipStart).toMilli()
        ) < 3
    ) {
      val startTimestamp = if (side == 0) slot.startTime else slot.endTime
      editorContext.player.seekAndMoveTrackAsync(startTimestamp)

      return
    }
    // The millisecond inputs become microseconds: start 1,200 and duration 3,000 give a clip
    // window of 1,200,000 to 4,200,000.
    videoSegment.setTimeClipStart(start * 1000L)
    videoSegment.setTimeClipEnd(start * 1000L + duration * 1000L)
    slot.endTime = slot.startTime + videoSegment.duration
    // For an image, the resource length is stretched to the new clip end so the window never runs
    // past the resource.
    if (isImageSlot(slot)) {
      videoSegment.resource?.duration = videoSegment.timeClipEnd
    }
    editorContext.getMainTrack().timeSort()
    if (!editorContext.getMainTrack().hasExtra("track_extra_is_video_adjust_duration")) {
      editorContext.getMainTrack().setExtra(
          "track_extra_is_video_adjust_duration", true.toString()
      )
    }
    // The original-audio slot gets the same clip window so audio and video stay aligned.
    OriAudioTrackSlotSyncManager.syncClip(
        nleModel, slot, videoSegment.timeClipStart, videoSegment.timeClipEnd
    )
    adjustAnimation(slot)
    editorContext.keyframeEditor.adjustKeyFrame(slot)
    executeCommit(
        commitLevel, GsonUtil.toJson(ActionMsg(ActionType.CLIP.nameId))
    )
  }

  /**
   * Fits the slot's video animations into its current length: "in" animations are clamped and
   * pinned to the start, "out" animations are clamped and pinned to the end, "combine" and
   * untagged ones are left alone.
   */
  private fun adjustAnimation(slot: NLETrackSlot) {
    slot.videoAnims.forEach {
      when (it.getExtra("videoAnimationType")) {
        "combine" -> {

        }
        "in" -> {
          // Each clamp writes the new length to the animation, its segment and the effect SDK
          // animation, so all three agree.
          if (it.duration > slot.duration) {
            it.duration = slot.duration
            it.segment.animationDuration = it.duration
            it.segment.effectSDKVideoAnimation.duration = it.duration
          }
          val duration = it.duration
          it.startTime = 0L
          it.endTime = duration - it.startTime
        }
        "out" -> {
          if (it.duration > slot.duration) {
            it.duration = slot.duration
            it.segment.animationDuration = it.duration
            it.segment.effectSDKVideoAnimation.duration = it.duration
          }
          val duration = it.duration
          // An "out" animation ends where the slot ends. In a 3,000,000 µs slot, a 500,000 µs out
          // animation runs from 2,500,000 to 3,000,000.
          it.endTime = slot.duration
          it.startTime = it.endTime - duration
        }
        else -> {
        }
      }
    }
  }

  /**
   * Dispatches a drag of a slot to a new start time, length and track index. Effect slots take a
   * separate path; others go to onMoveNle under a type string, and video moves also seek the
   * player to the new start.
   */
  override fun moveTrackSlot(
    fromTrackIndex: Int,
    toTrackIndex: Int,
    slot: NLETrackSlot,
    newStart: Long,
    curPosition: Long,
    newDuration: Long,
    isInsert: Boolean,
    commitLevel: CommitLevel?
  ) {
    if (isEffectSlot(slot)) {
      onMoveVideoEffect(
          slot, newStart, fromTrackIndex, toTrackIndex, commitLevel
      )
      return
    }
    // The NLE track type is tried first; tracks of other types fall back to their VE track-type
    // string, which is how the two filter kinds are told apart.
    val trackType = when (nleModel.getTrackBySlot(slot)?.nleTrackType()) {
      NLETrackType.AUDIO -> "audio"
      NLETrackType.VIDEO -> "video"
      NLETrackType.STICKER -> "sticker"
      else -> nleModel.getTrackBySlot(slot)?.getVETrackType()
    }
    DLog.d("EditorContext", "onMoveTrackSlot trackType = $trackType")
    when (trackType) {
      "sticker" -> {
        onMoveNle(
            "sticker",
            slot,
            newStart,
            fromTrackIndex,
            toTrackIndex,
            newDuration,
            isInsert,
            commitLevel
        )
      }
      "type_filter_adjust" -> {
        onMoveNle(
            "type_filter_adjust",
            slot,
            newStart,
            fromTrackIndex,
            toTrackIndex,
            newDuration,
            isInsert,
            commitLevel
        )
      }
      "type_filter_filter" -> {
        onMoveNle(
            "type_filter_filter",
            slot,
            newStart,
            fromTrackIndex,
            toTrackIndex,
            newDuration,
            isInsert,
            commitLevel
        )
      }
      "audio" -> {
        onMoveNle(
            "audio",
            slot,
            newStart,
            fromTrackIndex,
            toTrackIndex,
            newDuration,
            isInsert,
            commitLevel
        )
      }
      "video" -> {
        onMoveNle(
            "video",
            slot,
            newStart,
            fromTrackIndex,
            toTrackIndex,
            newDuration,
            isInsert,
            commitLevel
        )
        // Only video moves seek; other types rely on whatever onMoveNle publishes.
        player.seekAndMoveTrackAsync(newStart)
      }
      else -> {}
    }
  }

  /**
   * 移动视频特效
   */
  private fun onMoveVideoEffect(
    slot: NLETrackSlot,
    newStart: Long,
    fromTrackIndex: Int,
    toTrackIndex: Int,
    commitLevel: CommitLevel?
  ) {
    // Effect slots keep their length and are moved by start time; toTrackIndex is written straight
    // into the slot's layer rather than moving the slot to another track.
    DLog.d("move video effect $newStart $toTrackIndex")
    val duration = slot.duration
    slot.startTime = newStart
    slot.endTime = slot.startTime + duration
    slot.layer = toTrackIndex
    executeCommit(commitLevel)
  }

  private fun onMoveNle(
    trackType: String,
    slot: NLETrackSlot,
    newStart: Long,
    fromTrackIndex: Int,
    toTrackIndex: Int,
    newDuration: Long,
    isInsert: Boolean,
    commitLevel: CommitLevel?
  ) {
    DLog.d(
        "EditorContext",
        "onMoveNle trackType =$trackType, fromTrackIndex = $fromTrackIndex, toTrackIndex = $toTrackIndex"
    )
    // operateLayer is the target track layer for the slot; the insert and cross-track branches
    // below both test layers against it.
    val operateLayer = toTrackIndex
    // 首先判断是否是小轨道内移动
    if (fromTrackIndex == toTrackIndex) {
      // A real time or length change on an audio track marked "BGM" downgrades it to
      // "EDITOR_MUSIC"; no change leaves the tag as it is.
      if (slot.startTime != newStart || slot.duration != newDuration) {
        // 位置有改变
        nleModel.getTrackBySlot(slot)?.let { track ->
          if (track.nleTrackType() == NLETrackType.AUDIO) {
            val nleAudioTrackType = track.getExtra("AudioTrackType")
            if (nleAudioTrackType == "BGM") {
              track.setExtra("AudioTrackType", "EDITOR_MUSIC")
            }
          }
        }
      }
    }
    // The new start and length are applied before the track handling, so whichever track receives
    // the slot gets it already repositioned.
    slot.startTime = newStart
    slot.duration = newDuration
    // Audio clip ends follow the new slot length from the current clip start without scaling by
    // speed.
    if (trackType == "audio") {
      val segmentAudio = NLESegmentAudio.dynamicCast(slot.mainSegment)
      segmentAudio?.timeClipEnd = (segmentAudio?.timeClipStart ?: 0L) + slot.duration
    }
    // Insert mode takes the slot out of its track and puts it into a new track at operateLayer.
    // Every same-category track whose layer is at or above that layer is pushed up by one. The new
    // track is not yet in the model when they are collected, so it keeps its own layer.
    if (isInsert) {
      // 从原轨道移出，放入新建的轨道
      nleModel.getTrackBySlot(slot)?.let { track ->
        track.removeSlot(slot)
        if (track.getExtra("AudioTrackType") == "BGM") {
          track.setExtra("AudioTrackType", "EDITOR_MUSIC")
        }
        val newTrack = NLETrack()
        newTrack.mainTrack = false
        newTrack.setVETrackType(trackType)
        newTrack.layer = operateLayer

        // Both filter kinds share NLETrackType.FILTER and are told apart only by the VE type
        // string set above; sticker tracks are also passed to markFollowMax.
        when (trackType) {
          "audio" -> newTrack.extraTrackType =
              NLETrackType.AUDIO
          "video" -> newTrack.extraTrackType =
              NLETrackType.VIDEO
          "type_filter_filter" -> {
            newTrack.extraTrackType = NLETrackType.FILTER
          }
          "type_filter_adjust" -> {
            newTrack.extraTrackType = NLETrackType.FILTER
          }
          "sticker" -> {
            newTrack.extraTrackType = NLETrackType.STICKER
            markFollowMax(newTrack)
          }
        }

        newTrack.addSlot(slot)
        newTrack.setExtra("track_layer", operateLayer.toString())
        if (trackType == "audio") {
          newTrack.setExtra("AudioTrackType", "EDITOR_MUSIC")
        }
        val sameTrackTypeTracks: List<NLETrack> = when (trackType) {
          "audio" -> getAudioTrackList(nleModel)
          "video" -> getPipTrackList(nleModel)
          "type_filter_filter" -> getFilterFilterTrackList(
              nleModel
          )
          "type_filter_adjust" -> getFilterAdjustTrackList(
              nleModel
          )
          "sticker" -> getStickerTrackList(nleModel)
          else -> ArrayList()
        }
        // Example: with audio tracks on layers 1, 2 and 3 and an insert at layer 2, the tracks on
        // 2 and 3 move to 3 and 4, leaving layer 2 to the new track.
        val markChangeTracks =
          sameTrackTypeTracks.filter { it.layer >= newTrack.layer }
        if (markChangeTracks.isNotEmpty()) {
          markChangeTracks.forEach {
            it.layer = it.layer.inc()
          }
        }
        editorContext.setVariable(
            "selected_track_slot_event", SelectedTrackSlotEvent(
                null, null
            )
        )
        nleModel.addTrack(newTrack)
        editorContext.keyframeEditor.adjustKeyFrame(slot)
        executeCommit(commitLevel)
      }
    } else {
      // A move across tracks walks every layer between the source and the target, excluding the
      // source and including the target: 1 to 3 visits 2 and 3, and 3 to 1 visits 1 and 2.
      if (fromTrackIndex != toTrackIndex) {
        nleModel.getTrackBySlot(slot)?.let { track ->
          track.removeSlot(slot)
          if (track.nleTrackType() === NLETrackType.AUDIO && track.getExtra("AudioTrackType") == "BGM"
          ) {
            track.setExtra("AudioTrackType", "EDITOR_MUSIC")
          }
          // The source track's "track_layer" extra is read before the walk so a track created at
          // the target layer can copy it.
          val trackLayerStr = track.getExtra("track_layer")
          var start = if (fromTrackIndex < toTrackIndex) fromTrackIndex + 1 else toTrackIndex
          val end = if (fromTrackIndex < toTrackIndex) toTrackIndex else fromTrackIndex - 1
          val nleTrackType = when (trackType) {
            "audio" -> NLETrackType.AUDIO
            "video" -> NLETrackType.VIDEO
            "type_filter_filter" -> NLETrackType.FILTER
            "type_filter_adjust" -> NLETrackType.FILTER
            "sticker" -> NLETrackType.STICKER
            else -> NLETrackType.NONE
          }
          while (start <= end) {
            // Candidate tracks at a layer are enabled, non-main tracks of the same NLE type,
            // excluding audio tracks tagged "ORIGIN", so original-audio tracks never receive a
            // dragged slot.
            val filterTrack = nleModel.tracks.filter {
              !it.mainTrack && it.enable && it.nleTrackType() === nleTrackType && it.layer == start && it.getExtra(
                  "AudioTrackType"
              ) != "ORIGIN"
            }
            if (filterTrack.isNotEmpty()) {
              for (existTrack in filterTrack) {
                // Only a track at exactly the target layer takes the slot; others at intermediate
                // layers are left as they are.
                if (operateLayer != existTrack.layer) {
                  DLog.d("onMove exist layer $start track,not target track---- no need to operate")
                } else {
                  existTrack.addSlot(slot)
                  if (existTrack.nleTrackType() === NLETrackType.AUDIO && existTrack.getExtra(
                          "AudioTrackType"
                      ) == "BGM"
                  ) {
                    existTrack.setExtra("AudioTrackType", "EDITOR_MUSIC")
                  }
                  editorContext.setVariable(
                      "selected_track_slot_event", SelectedTrackSlotEvent(
                          null, null
                      )
                  )
                  break
                }
              }
            } else {
              // A layer with no matching track gets a new track, even at intermediate layers, so
              // after the walk every layer in the range has one; only the one at the target layer
              // holds the slot.
              val newTrack = NLETrack().apply {
                this.mainTrack = false
                this.setVETrackType(trackType)
                this.layer = start
                when (trackType) {
                  "audio" -> this.extraTrackType =
                      NLETrackType.AUDIO
                  "video" -> this.extraTrackType =
                      NLETrackType.VIDEO
                  "type_filter_filter" -> {}
                  "type_filter_adjust" -> {}
                  "sticker" -> this.extraTrackType =
                      NLETrackType.STICKER
                }
              }
              if (operateLayer == start) {
                newTrack.addSlot(slot)
                newTrack.setExtra("track_layer", trackLayerStr)
                editorContext.setVariable(
                    "selected_track_slot_event",
                    SelectedTrackSlotEvent(
                        null, null
                    )
                )
              } else {
                DLog.d("onMove track layer $start not exist---- new track，not target track---- No action required")
              }
              nleModel.addTrack(newTrack)
            }
            start++
          }
          editorContext.keyframeEditor.adjustKeyFrame(slot)
          executeCommit(commitLevel)
        }
      } else {
        // Same-track moves need no restructuring: the selection is cleared, keyframes realigned
        // and the change committed.
        editorContext.setVariable(
            "selected_track_slot_event", SelectedTrackSlotEvent(
                null, null
            )
        )
        editorContext.keyframeEditor.adjustKeyFrame(slot)
        executeCommit(commitLevel)
      }
    }
  }

  /**
   * Trims a slot from its left edge by startTimeDiff and sets its new length, with the
   * source-window change chosen by track type. Stickers are passed on as an event, and the two
   * filter kinds commit directly through commitDone whatever commitLevel says.
   */
  override fun clipTrackSlot(
    slot: NLETrackSlot,
    startTimeDiff: Long,
    duration: Long,
    commitLevel: CommitLevel?
  ) {
    // Effect slots only shift their start and reset their end; the cast segment is not used.
    if (isEffectSlot(slot)) {
      DLog.d("onClip track slot")
      val segmentEffect = NLESegmentEffect.dynamicCast(
          slot.mainSegment
      )
      slot.startTime = slot.startTime + startTimeDiff
      slot.endTime = slot.startTime + duration
      editorContext.keyframeEditor.adjustKeyFrame(slot)
      executeCommit(commitLevel)
      return
    }
    val trackBySlot = nleModel.getTrackBySlot(slot)
    val trackType = when (trackBySlot?.nleTrackType()) {
      NLETrackType.AUDIO -> "audio"
      NLETrackType.VIDEO -> "video"
      NLETrackType.STICKER -> "sticker"
      NLETrackType.EFFECT -> "video_effect"
      else -> nleModel.getTrackBySlot(slot)?.getVETrackType()
    }
    DLog.d("EditorContext", "onClipTrackSlot trackType = $trackType")
    when (trackType) {
      "sticker" -> {
        // Sticker trims are not applied here; the clip_sticker_slot_event listener receives the
        // range, with CommitLevel.NONE when the caller passed null.
        editorContext.setVariable(
            "clip_sticker_slot_event",
            AdjustClipRangeEvent(
                slot,
                startTimeDiff,
                duration,
                commitLevel ?: CommitLevel.NONE
            )
        )
      }

      "type_filter_adjust" -> {
        slot.startTime = slot.startTime + startTimeDiff
        slot.endTime = slot.startTime + duration
        editorContext.keyframeEditor.adjustKeyFrame(slot)
        nleEditor.commitDone()
      }

      "video_effect" -> {
        slot.startTime = slot.startTime + startTimeDiff
        slot.endTime = slot.startTime + duration
        editorContext.keyframeEditor.adjustKeyFrame(slot)
        executeCommit(commitLevel)
      }

      "type_filter_filter" -> {
        slot.startTime = slot.startTime + startTimeDiff
        slot.endTime = slot.startTime + duration
        editorContext.keyframeEditor.adjustKeyFrame(slot)
        nleEditor.commitDone()
      }

      "audio" -> {
        // Audio: the source start moves by the raw startTimeDiff, while the source length scales
        // with speed. A 2,000,000 µs slot at absSpeed 2 reads 4,000,000 µs of source.
        val segmentAudio = NLESegmentAudio.dynamicCast(slot.mainSegment)
        slot.startTime = slot.startTime + startTimeDiff
        slot.endTime = slot.startTime + duration
        segmentAudio.timeClipStart = segmentAudio.timeClipStart + startTimeDiff
        segmentAudio.timeClipEnd =
          (segmentAudio.timeClipStart + duration * segmentAudio.absSpeed).toLong()
        // Fade-in and fade-out are capped at the new length so neither can be longer than the
        // slot.
        segmentAudio.fadeInLength =
          if (segmentAudio.fadeInLength >= duration) duration else segmentAudio.fadeInLength
        segmentAudio.fadeOutLength =
          if (segmentAudio.fadeOutLength >= duration) duration else segmentAudio.fadeOutLength

        // The audio-adjusted flag is set once on the owning track; the `!!`-free access relies on
        // trackBySlot being non-null in this branch.
        if (!trackBySlot.hasExtra("track_extra_is_audio_adjust_duration")) {
          trackBySlot.setExtra("track_extra_is_audio_adjust_duration", true.toString())
        }
        editorContext.keyframeEditor.adjustKeyFrame(slot)
        executeCommit(commitLevel)
      }

      "video" -> {
        val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment)
        slot.startTime = slot.startTime + startTimeDiff
        slot.endTime = slot.startTime + duration
        // An image keeps its source start and gets its resource length set to the slot length. A
        // video also moves its source start by startTimeDiff times avgSpeed: trimming 500,000 µs
        // at speed 2 skips 1,000,000 µs of source.
        if (isImageSlot(slot)) {
          videoSegment.timeClipEnd =
            videoSegment.timeClipStart + (duration * videoSegment.avgSpeed()).toLong()
          videoSegment.resource?.duration = duration
        } else {
          videoSegment.timeClipStart =
            videoSegment.timeClipStart + (startTimeDiff * videoSegment.avgSpeed()).toLong()
          videoSegment.timeClipEnd =
            videoSegment.timeClipStart + (duration * videoSegment.avgSpeed()).toLong()
        }
        editorContext.keyframeEditor.adjustKeyFrame(slot)
        // Keyframes are realigned before animations are clamped to the new slot length.
        adjustAnimation(slot)
        executeCommit(commitLevel)
      }
      else -> {}
    }

  }

  /**
   * Mutes or unmutes every main-track slot and its keyframes, syncs the original-audio track to
   * match, commits with CLOSE_VOLUME or OPEN_VOLUME, and refreshes the keyframe editor at the
   * playhead.
   */
  override fun closeOriVolume(isAllMute: Boolean, commitLevel: CommitLevel?) {
    // 记录 MainTrack 是否全被静音
    editorContext.getMainTrack().setExtra("is_maintrack_mute", isAllMute.toString())
    editorContext.getMainTrack().sortedSlots?.forEach { slot ->
      val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment)
      if (isAllMute) {
        // On mute, the current volume of each slot and each keyframe is saved under
        // "slot_mute_volume" before being set to 0; a slot without a video segment saves 0.
        slot.setExtra(
            "slot_mute_volume", (videoSegment?.volume ?: 0f).toString()
        )
        videoSegment?.volume = 0.toFloat()
        slot.keyframes.forEach { keyframeSlot ->
          val temp = NLESegmentVideo.dynamicCast(keyframeSlot.mainSegment)
          val keyframeVolume = temp?.volume ?: 0f
          keyframeSlot.setExtra(
              "slot_mute_volume", (keyframeVolume).toString()
          )
          DLog.d("muteVolume open save keyframe volume $keyframeVolume slot ${keyframeSlot.uuid}")
          NLESegmentVideo.dynamicCast(keyframeSlot.mainSegment)?.volume = 0f
        }
      } else {
        // Unmuting does not read the saved volumes: each slot and keyframe goes to 1 when the slot
        // has original audio and 0 otherwise, with audio enabled.
        videoSegment?.let {
          it.volume = if (hasOriginAudio(slot)) 1.toFloat() else 0.toFloat()
          it.enableAudio = true
        }
        slot.keyframes.forEach { keyframeSlot ->
          NLESegmentVideo.dynamicCast(keyframeSlot.mainSegment)?.let { frameSegment ->
            frameSegment.volume = if (hasOriginAudio(slot)) 1.toFloat() else 0.toFloat()
            DLog.d("muteVolume close reset  keyframe volume ${frameSegment.volume}  1.0  slot ${keyframeSlot.uuid}")
            frameSegment.enableAudio = true
          }
        }
      }
    }
    OriAudioTrackSlotSyncManager.syncCloseOriVolume(nleModel, isAllMute)
    val actionType = if (isAllMute) ActionType.CLOSE_VOLUME.nameId else ActionType.OPEN_VOLUME.nameId
    executeCommit(commitLevel, GsonUtil.toJson(ActionMsg(actionType)))
    // currentPosition is in milliseconds, so it is converted to microseconds for the keyframe
    // lookup.
    editorContext.keyframeEditor.updateSlotFromLocal(editorContext.currentPosition.millisToMicros())
  }

  /**
   * Deep-clones the selected slot and places the copy right after it with the same length. It goes
   * after the original on the main track, or onto a non-overlapping track of the same type
   * elsewhere; returns the copy or null when nothing is selected.
   */
  override fun slotCopy(commitLevel: CommitLevel?): NLETrackSlot? {
    val selectedSlot = this.selectedNleTrackSlot ?: return null

    val newSlot: NLETrackSlot? = NLETrackSlot.dynamicCast(selectedSlot.deepClone(true))
    if (newSlot != null) {
      // The copy starts at the original's end: a slot at 1,000,000 to 3,000,000 yields a copy at
      // 3,000,000 to 5,000,000.
      newSlot.startTime = selectedSlot.endTime
      newSlot.endTime = newSlot.startTime + selectedSlot.duration
      // VideoAudioEffect 调整startTime与EndTime
      newSlot.audioFilter?.run {
        startTime = newSlot.startTime
        endTime = newSlot.endTime
      }
    }
    if (this.selectedNleTrack!!.mainTrack) {
      editorContext.getMainTrack().addSlotAfterSlot(newSlot, selectedSlot)
    } else {
      // findSuitableTrack may add a new track to the model; the copy's layer is then set one above
      // the highest video slot layer.
      val newTrack =
        findSuitableTrack(newSlot!!, selectedNleTrack!!.trackType)
      newSlot.layer = (getMaxLayer4Slot(
          nleModel, "video"
      ) + 1)
      newTrack.addSlot(newSlot)
    }
    executeCommit(commitLevel)
    return newSlot
  }

  /**
   * Moves the selected main-track slot onto a picture-in-picture track that has room at its time
   * range, lifts it above every other slot, announces it on "key_switch_to_pip", seeks to its
   * start and commits.
   */
  override fun switchMainTrackSlotToPipTrack(commitLevel: CommitLevel?) {
    val curSlot: NLETrackSlot? = editorContext.selectedTrackSlot
    // The target track is found before the slot leaves the main track; the overlap check compares
    // times only, so main-track slots don't matter.
    val suitedTargetTrack = curSlot?.run {
      findSuitableTrack(this)
    }
    curSlot?.let {
      editorContext.getMainTrack().removeSlot(it)
      suitedTargetTrack?.addSlot(it)
      // transformZ becomes one more than the highest transformZ of any slot in any track, with the
      // slot's own value as the floor, so it draws on top.
      var size = it.transformZ
      nleModel.tracks.forEach { track ->
        track.slots.forEach { childSlot ->
          size = size.coerceAtLeast(childSlot.transformZ + 1)
        }
      }
      it.transformZ = size
      LiveDataBus.getInstance().with("key_switch_to_pip", NLETrackSlot::class.java)
          .postValue(it)
      editorContext.player.seekAndMoveTrackAsync(it.startTime)
    }
    executeCommit(commitLevel)
  }

  /**
   * Returns the index of the main-track slot whose range contains timestamp, or -1. timestamp is
   * in milliseconds and slot bounds are divided down to match. Both ends are inclusive and the
   * loop keeps the last match, so a timestamp on a boundary picks the later slot.
   */
  fun getMainTrackSlotIndexByCurrentTime(timestamp: Long): Int {
    var result = -1
    editorContext.getMainTrack().sortedSlots?.forEachIndexed { index, nleTrackSlot ->
      DLog.d("SwitchPipAndMainDebug", "slot.transformZ = ${nleTrackSlot.transformZ}")
      if (timestamp <= nleTrackSlot.measuredEndTime / 1000L && nleTrackSlot.startTime / 1000L <= timestamp) {
        result = index
      }
    }
    return result
  }

  /**
   * Chooses where a slot moving to the main track should go: after the last slot if the playhead
   * is on none; otherwise before the slot under the playhead when more than half of it lies ahead,
   * else after it.
   */
  fun getSlotInsertIndexInMainTrack(): Int {
    val curPlayTimestamp = editorContext.currentPosition
    val targetIndex = getMainTrackSlotIndexByCurrentTime(curPlayTimestamp)
    return if (targetIndex < 0) editorContext.getMainTrack().slots?.size ?: 0
    else {
      val curTrackSlot = editorContext.getMainTrack().getSlotByIndex(targetIndex)
      // Example: a slot from 0 to 4,000,000 µs with the playhead at 1,000 ms has 3,000,000 µs
      // left, more than half of 4,000,000, so the index itself is returned; at 3,000 ms only
      // 1,000,000 is left and index + 1 is returned.
      if ((curTrackSlot.measuredEndTime - curPlayTimestamp * 1000) > curTrackSlot.duration / 2) {
        targetIndex
      } else targetIndex + 1
    }
  }

  /**
   * Moves the selected slot from its current track into the main track at the playhead-based
   * index, then realigns original audio, re-sorts, adjusts keyframes, commits with an ADD_VIDEO
   * message, posts on "key_switch_to_main" and seeks to the slot start.
   */
  override fun switchPipTrackSlotToMainTrack(commitLevel: CommitLevel?) {
    val curSlot: NLETrackSlot? = editorContext.selectedTrackSlot
    // The index is computed before the slot is removed, from the main track as it stands.
    val targetInsertIndex = getSlotInsertIndexInMainTrack()
    curSlot?.let {
      nleModel.getTrackBySlot(curSlot).removeSlot(curSlot)
      editorContext.getMainTrack().addSlotAtIndex(curSlot, targetInsertIndex)
      OriAudioTrackSlotSyncManager.realignVideoAndAudioSlot(nleModel)
      OriAudioTrackSlotSyncManager.realign(nleModel)
      editorContext.getMainTrack().timeSort()
      val actionMsg = ActionMsg(ActionType.ADD_VIDEO.nameId)
      editorContext.getMainTrack().sortedSlots.forEach { slot ->
        slot.adjustKeyFrame()
      }
      executeCommit(commitLevel, GsonUtil.toJson(actionMsg))
      LiveDataBus.getInstance().with("key_switch_to_main", NLETrackSlot::class.java)
          .postValue(it)
      editorContext.player.seekAndMoveTrackAsync(it.startTime)
    }
  }

  /**
   * Returns the lowest-layer enabled, non-main track of the given type that has no slot
   * overlapping targetSlot. Otherwise it creates one at getAddTrackLayer and adds it to the model
   * before returning, so the model may change even if the caller doesn't use the track.
   */
  private fun findSuitableTrack(targetSlot: NLETrackSlot, trackType: NLETrackType = NLETrackType.VIDEO): NLETrack {
    val pipTrackList = nleModel.tracks.filter {
      it.enable &&
          it.trackType == trackType &&
          !it.mainTrack
    }
    val veTrackType = if (trackType == NLETrackType.AUDIO) "audio" else "video"

    for (track in pipTrackList.sortedBy { it.layer }) {
      var isEmpty = true
      track.sortedSlots.forEach { slot ->
        // judge if targetSlot could be inserted
        if (isTwoSlotOverlap(targetSlot, slot)) {
          isEmpty = false
        }
      }
      if (isEmpty) {
        return track
      }
    }

    return NLETrack().apply {
      setVETrackType(veTrackType)
      layer = getAddTrackLayer(
          nleModel, veTrackType
      )
      this.extraTrackType = trackType
    }.also {
      nleModel.addTrack(it)
    }
  }

  /**
   * Slots that only touch don't overlap: slot1 ending at 3,000,000 and slot2 starting at 3,000,000
   * fail all three tests. The third test catches slot1 fully covering slot2.
   */
  private fun isTwoSlotOverlap(slot1: NLETrackSlot, slot2: NLETrackSlot) =
    (slot2.startTime <= slot1.startTime && slot1.startTime < slot2.endTime) ||
        (slot1.endTime in (slot2.startTime + 1)..slot2.endTime) ||
        (slot1.startTime <= slot2.startTime && slot1.endTime >= slot2.endTime)

  /**
   * Splitting is delegated in full to NLESupportUtils.spiltSlot, which gets the context and commit
   * level.
   */
  override fun splitVideo(commitLevel: CommitLevel?): Boolean {
    return NLESupportUtils.spiltSlot(
        editorContext, commitLevel
    )
  }

  /**
   * Toggles reverse playback of the selected video slot. An already reversed slot is switched back
   * at once. Otherwise a cached reversed file is reused if it still exists on disk, or one is
   * generated in the background, with results reported to the listener on the main handler.
   */
  override fun reversePlay(listener: IReverseListener?) {
    val track = selectedNleTrack ?: return
    val slot = selectedNleTrackSlot ?: return
    val originSegment = NLESegmentVideo.dynamicCast(
        slot.mainSegment
    ) ?: return

    // Images and other non-video resources are refused with a toast, and the listener's
    // onReverseFinish is still called.
    if (originSegment.resource.resourceType != NLEResType.VIDEO) {
      Toaster.show(com.ss.ugc.android.editor.core.R.string.ck_tips_only_support_video)
      listener?.onReverseFinish()
      return
    }
    player.pause()
    // The playhead is saved before any change and sought back to at the end; in the generating
    // path that seek happens right away, not after the callback.
    val curPlayPosition = player.curPosition()
    // 已经是倒放
    if (originSegment.rewind) {
      // Undoing a reverse passes isReverse = false, so reverseClip restores from the slot's
      // current resource and the original-audio slot's file, and reports done with code 1.
      val originAudioSlot = OriAudioTrackSlotSyncManager.getOriginVoiceSlot(nleModel, slot)
      val originAudioPath =
        originAudioSlot?.mainSegment?.resource?.resourceFile
      val reversedVideoPath = slot.mainSegment.resource.resourceFile
      reverseClip(originAudioPath, reversedVideoPath, track, slot, false)
      listener?.onReverseDone(1, false)
      listener?.onReverseFinish()
    } else {
      // reversedAVFile holds the path cached by an earlier reverse; a missing path or a deleted
      // file sends the code into generation.
      val reverseVideoPath = originSegment.reversedAVFile?.resourceFile ?: ""
      // 根据原音映片段，查找是否有对应的倒放音频片段
      val originAudioSlot = OriAudioTrackSlotSyncManager.getOriginVoiceSlot(nleModel, slot)
      val reverseAudioPath =
        originAudioSlot?.let { NLESegmentAudio.dynamicCast(it.mainSegment) }?.reversedAVFile?.resourceFile
      // 没有可直接复用的倒放视频
      if (TextUtils.isEmpty(reverseVideoPath) || !FileUtil.isFileExist(reverseVideoPath)) {
        val videoPath = slot.mainSegment.resource.resourceFile
        val audioPath =
          OriAudioTrackSlotSyncManager.getOriginVoiceSlot(nleModel, slot)?.mainSegment?.resource?.resourceFile
        // 直接生成视频倒放
        val editor =
          editorContext.player.genReverseVideo(videoPath, audioPath, 0, -1,
              object :
                IVEReverseListener {
                // Progress and completion arrive off the main thread, so each is posted to
                // mainHandler before the listener is called.
                override fun onReverseProgress(progress: Double) {
                  mainHandler.post { listener?.onReverseProgress(progress) }
                }

                override fun onReverseDone(ret: Int) {
                  mainHandler.post {
                    // ret 0 is success. The output files are renamed to unique names by inserting
                    // the current milliseconds before the extension, with ".mp4" appended to both
                    // video and audio. A failed video rename reports -2, and a failed generation
                    // reports -1.
                    if (ret == 0) {
                      val videoOutPutPath =
                        NLESupportUtils.getReverseVideoPaths(editorContext)[0]
                      val audioOutPutPath =
                        editorContext.player.reverseAudioPaths
                      val videoOutPutRealPath =
                        "${
                          videoOutPutPath.subSequence(
                              0, videoOutPutPath.lastIndexOf(".")
                          )
                        }${System.currentTimeMillis()}.mp4"
                      val audioOutPutRealPath = audioOutPutPath?.let {
                        "${
                          it.subSequence(
                              0, it.lastIndexOf(".")
                          )
                        }${System.currentTimeMillis()}.mp4"
                      }
                      if (!(audioOutPutRealPath.isNullOrEmpty())) {
                        File(audioOutPutPath).renameTo(File(audioOutPutRealPath))
                      }
                      if (File(videoOutPutPath).renameTo(File(videoOutPutRealPath))) {
                        reverseClip(
                            audioOutPutRealPath, videoOutPutRealPath, track, slot
                        )
                        listener?.onReverseDone(ret, true)
                      } else {
                        listener?.onReverseFailed(-2, "rename ve reverse file failed")
                      }
                    } else {
                      listener?.onReverseFailed(-1, "gen reverse video failed")
                    }
                    listener?.onReverseFinish()
                  }
                }
              })
        // The reverse editor returned by genReverseVideo is handed to the listener so the caller
        // can follow or control it.
        listener?.onReverseStart(editor)
      } else {
        reverseClip(reverseAudioPath, reverseVideoPath, track, slot)
        listener?.onReverseDone(0, true)
        listener?.onReverseFinish()
      }
    }
    player.seekAndMoveTrackAsync(curPlayPosition.millisToMicros())
  }

  /**
   * Applies a reversed (isReverse true) or restored source to a slot: it sets the resource length
   * from the file, caches the reversed file, rebuilds the AI matting workspace, syncs original
   * audio, mirrors the clip window, commits, and reseeks. It throws if the slot has no video
   * segment.
   */
  private fun reverseClip(
    replaceAudioPath: String?,
    replaceVideoPath: String,
    track: NLETrack,
    slot: NLETrackSlot,
    isReverse: Boolean = true
  ): Int {
    val videoSegment: NLESegmentVideo? = NLESegmentVideo.dynamicCast(slot.mainSegment)

    videoSegment ?: throw IllegalStateException("video segment is null, invalid data")
    var duration = 0L
    // Length comes from the new file when reversing and from the current resource when restoring;
    // missing metadata makes the `!!` throw.
    duration = if (isReverse) {
      fileInfo(replaceVideoPath, videoSegment.type)?.duration!!.toLong().millisToMicros()
    } else {
      fileInfo(videoSegment.resource.resourceFile, videoSegment.type)?.duration!!.toLong().millisToMicros()
    }
    videoSegment.apply {
      resource.duration = duration
    }
    // 更新track中map
    if (isReverse) {
      // The track maps the resource path to the reversed path in its extras, and reversedAVFile
      // gets a clone of the resource pointing at the reversed file; reversePlay reads that on the
      // next toggle.
      track.setExtra(videoSegment.resource.resourceFile, replaceVideoPath)
      videoSegment.reversedAVFile =
        NLEResourceAV.dynamicCast(videoSegment.avFile.deepClone(true))
      videoSegment.reversedAVFile.setResourceFile(replaceVideoPath)
      videoSegment.reversedAVFile.setDuration(duration)
    }

    // 替换原来的workSpace
    if (slot.aiMatting != null) {
      val nleAIMatting = NLEAIMatting()
      slot.aiMatting!!.cloneToNode(nleAIMatting, true)
      val path: String = if (!isReverse) {
        slot.mainSegment.resource.resourceFile
      } else {
        replaceVideoPath
      }
      nleAIMatting.getSegment()
          .setWorkSpace(
              AIMattingNLEHandler.getAiMattingWorkSpace(
                  editorContext.activity as Context, path
              )
          )
      slot.aiMatting = nleAIMatting
    }
    OriAudioTrackSlotSyncManager.syncReverse(replaceAudioPath, nleModel, slot, isReverse, duration)
    videoSegment.rewind = isReverse
    // The clip end is capped at the file length first, so the mirrored window can't go negative.
    if (videoSegment.timeClipEnd > duration) {
      videoSegment.timeClipEnd = duration
    }
    // The window is mirrored within the file: with length 10,000,000 and a window of 2,000,000 to
    // 5,000,000, the new window is 5,000,000 to 8,000,000. startOffset must be taken before
    // timeClipEnd is overwritten.
    val startOffset = duration - videoSegment.timeClipEnd
    videoSegment.timeClipEnd = duration - videoSegment.timeClipStart
    videoSegment.timeClipStart = startOffset
    slot.endTime = slot.startTime + videoSegment.duration
    val actionType = if (isReverse) {
      ActionType.REVERSE_VIDEO.nameId
    } else {
      ActionType.CANCEL_REVERSE.nameId
    }
    editorContext.keyframeEditor.adjustKeyFrame(slot)
    nleEditor.commitDoneWithMsg(
        true, GsonUtil.toJson(ActionMsg(actionType))
    )
    // Seeking to the current position makes the player show the frame from the new source.
    player.seek(player.curPosition())
    return 0
  }

  override fun cancelReverse() {
  }

  /**
   * Sets the selected slot's volume and updates the related flags. It refreshes the saved mute
   * value, clears or sets the main track's mute flag, marks the track as volume-edited, downgrades
   * a multi-slot BGM track, syncs original audio, and writes a keyframe when one applies.
   */
  override fun changeVolume(
    volume: Float,
    commitLevel: CommitLevel?
  ) {
    val track = this.selectedNleTrack ?: return
    val slot = selectedNleTrackSlot ?: return

    // The saved mute value only exists on muted slots. It is updated so a later unmute sees the
    // new level; a volume of 0 is saved as "1.0".
    if (slot.hasExtra("slot_mute_volume")) {
      slot.setExtra(
          "slot_mute_volume", (if (volume == 0F) "1.0" else volume.toString())
      )
    }
    // 这一步操作是针对取消静音，如果Track本身是mute的，则设置为false
    val isMainTrackMute = track.getExtra("is_maintrack_mute")?.toBoolean() ?: false
    // Any non-zero volume on a track marked all-muted clears that mark.
    if (isMainTrackMute && volume != 0F) track.setExtra(
        "is_maintrack_mute", false.toString()
    )

    // 代表被编辑过
    if (track.nleTrackType() === NLETrackType.VIDEO) {
      track.setExtra("track_extra_is_video_edit_volume", true.toString())
    } else if (track.nleTrackType() === NLETrackType.AUDIO) {
      track.setExtra("track_extra_is_audio_edit_volume", true.toString())
    }

    // A BGM track with more than one slot is retagged "EDITOR_MUSIC" as soon as its volume is
    // edited.
    if (isBGMTrack(track) && track.sortedSlots.size > 1) {
      track.setExtra("AudioTrackType", "EDITOR_MUSIC")
    }
    val segment = slot.mainSegment
    segment.setVolume(volume)
    OriAudioTrackSlotSyncManager.syncVolume(nleModel, slot, volume)
    // 如果当前track所有slot静音，添加静音标记
    if (volume == 0F && track.mainTrack) {
      val allSlotMute = track.slots.all { nleTrackSlot ->
        (NLESegmentAudio.dynamicCast(nleTrackSlot.mainSegment))?.volume == 0F && nleTrackSlot.keyframes.all { slotKeyframe ->
          (NLESegmentAudio.dynamicCast(slotKeyframe.mainSegment))?.volume == 0F
        }
      }
      if (allSlotMute) {
        track.setExtra("is_maintrack_mute", true.toString())
      }
    }
    // Inside a keyframe range, the keyframe is written and the video's audio flag follows the
    // keyframe editor, and the commit is labelled with the keyframe string instead of an action
    // message.
    if (editorContext.keyframeEditor.hasKeyframe()) {
      // 当前处于 keyframe 段落中
      editorContext.keyframeEditor.addOrUpdateKeyframe()
      val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment)
      videoSegment?.enableAudio = editorContext.keyframeEditor.isSelectedSlotAudioEnable()
      executeCommit(
          commitLevel, editorContext.getString(
          com.ss.ugc.android.editor.core.R.string.ck_keyframe
      )
      )
    } else {
      executeCommit(commitLevel)
    }
  }

  /**
   * Sets opacity on the selected slot's segment through setAlpha, writing a keyframe and
   * committing under the keyframe label when the slot has keyframes; otherwise it commits plainly.
   */
  override fun changeAlpha(
    alpha: Float,
    commitLevel: CommitLevel?
  ) {
    selectedNleTrack ?: return
    val segment = selectedNleTrackSlot?.mainSegment ?: return
    setAlpha(segment, alpha)
    if (editorContext.keyframeEditor.hasKeyframe()) {
      // 当前处于 keyframe 段落中
      editorContext.keyframeEditor.addOrUpdateKeyframe()
      executeCommit(
          commitLevel, editorContext.getString(
          com.ss.ugc.android.editor.core.R.string.ck_keyframe
      )
      )
    } else {
      executeCommit(commitLevel)
    }
  }

  /**
   * Deletes the given slot, or the selected one when slot is null, and returns the track and slot
   * removed, or two nulls when deletion is refused.
   */
  override fun deleteVideo(
    slot: NLETrackSlot?,
    commitLevel: CommitLevel?
  ): Pair<NLETrack?, NLETrackSlot?> {
    val (track, targetSlot) = if (slot == null) Pair(
        selectedNleTrack, selectedNleTrackSlot
    )
    else Pair(
        editorContext.getNLEModel().getTrackBySlot(slot),
        slot
    )
    // canDeleteClip refuses a main track's last slot, so the main track is never emptied here.
    if (!canDeleteClip(track) || track == null || targetSlot == null) return Pair(null, null)
    var indexFlag = false
    var resultSlot: NLETrackSlot? = null
    if (track.mainTrack) {
      val slots = track.sortedSlots
      val index = track.getSlotIndex(targetSlot)

      // resultSlot is the neighbour that would take focus: the next slot when deleting the first,
      // else the previous one, with indexFlag marking the previous case.
      if (index == 0) {
        indexFlag = false
        resultSlot = if (index + 1 < slots.size) slots[index + 1] else null
      } else {
        val size = slots.size
        if (index - 1 in 0 until size) {
          indexFlag = true
          resultSlot = slots[index - 1]
        }
      }
      // Original audio is deleted while the video slot is still in the track, before removal.
      OriAudioTrackSlotSyncManager.syncDelete(editorContext.getNLEModel(), targetSlot)
      // remove slot from track
      track.removeSlot(targetSlot)
      // 重排一下添加上去的素材时间线
      track.timeSort()
      // After re-sorting, the new last slot loses its end transition, since nothing follows it any
      // more.
      track.getSlotByIndex(track.slots.size - 1).setEndTransition(null)

      // When one slot remains and it is silent, an existing "is_maintrack_mute" extra set to false
      // is switched to true; a missing extra stays missing.
      if (track.slots.size == 1) {
        val onlySlot = track.slots.first()
        if (onlySlot.mainSegment.getVolume() == 0f &&
            track.hasExtra("is_maintrack_mute") &&
            !track.getExtra("is_maintrack_mute").toBoolean()
        ) {
          track.setExtra("is_maintrack_mute", true.toString())
        }
      }
      if (!nleModel.hasExtra("model_extra_is_video_deleted")) {
        nleModel.setExtra("model_extra_is_video_deleted", true.toString())
      }
    } else {
      // On other tracks, removing the only slot removes the whole track instead of leaving it
      // empty.
      if (track.sortedSlots.size > 1) track.removeSlot(targetSlot)
      else nleModel.removeTrack(track)
      track.timeSort()
    }
    val seekTime = if (indexFlag) resultSlot?.endTime else resultSlot?.startTime
    executeCommit(
        commitLevel, GsonUtil.toJson(ActionMsg(ActionType.DELETE.nameId))
    )
    return track to targetSlot
  }

  /**
   * A missing track can't be deleted from; a main track needs at least two slots; any other track
   * always allows it.
   */
  fun canDeleteClip(track: NLETrack?): Boolean = track != null &&
      (!track.mainTrack || track.slots.size > 1)

  /**
   * Rotates the selected slot 90° counter-clockwise, adjusts scale so a turned frame still fits
   * the canvas, publishes the new angle three ways, writes a keyframe and commits. Returns false
   * when nothing is selected.
   */
  override fun rotate(commitLevel: CommitLevel?): Boolean {
    selectedNleTrack ?: return false
    val slot = selectedNleTrackSlot ?: return false
    val currentRotate = slot.rotation.toInt()
    val nextRotate = getNextRotation(currentRotate)
    val beforeLog = Math.abs(slot.rotation.toInt())
    val afterLog = Math.abs(nextRotate)
    // Turning to 90/270 at full scale applies the fit scale; turning back to 0/180 undoes it only
    // if the scale still equals that fit scale, so a scale the user changed is kept.
    if ((Math.abs(nextRotate) == 90 || Math.abs(nextRotate) == 270) && slot.scale == 1f) {
      val ratioScale = getRatioScale(
          slot.mainSegment.resource.width,
          slot.mainSegment.resource.height
      )
      slot.scale = ratioScale
    } else if ((Math.abs(nextRotate) == 0 || Math.abs(nextRotate) == 180)) {
      val ratioScale = getRatioScale(
          slot.mainSegment.resource.width,
          slot.mainSegment.resource.height
      )
      if (slot.scale == ratioScale) slot.scale = 1f
    }
    // The slot's rotation keeps going down with no wrap, while nextRotate wraps through
    // getNextRotation.
    slot.rotation -= 90f
    // Listeners receive the positive angle: nextRotate -90 is published as 90.
    editorContext.setVariable("rotate_changed_event", nextRotate)
    editorContext.setVariable(
        "update_rotate_degree", UpdateRotateEvent(
            true, (-nextRotate).toString()
        )
    )
    editorContext.setVariable("current_rotate_degree", -nextRotate)

    if (!selectedNleTrack!!.hasExtra("track_extra_is_rotated")) {
      selectedNleTrack!!.setExtra("track_extra_is_rotated", true.toString())
    }
    val actionMsg =
      ActionMsg(ActionType.ROTATE_FUNCTION.nameId, beforeLog.toString(), afterLog.toString())

    editorContext.keyframeEditor.addOrUpdateKeyframe()
    executeCommit(
        commitLevel, if (editorContext.keyframeEditor.hasKeyframe()) {
      editorContext.getString(com.ss.ugc.android.editor.core.R.string.ck_keyframe)
    } else {
      GsonUtil.toJson(actionMsg)
    }
    )
    return true
  }

  /**
   * Kotlin's % keeps the sign, so the angle steps 0, -90, -180, -270 and then -360 % 360 = 0.
   */
  private fun getNextRotation(currentRotate: Int): Int {
    return (currentRotate - 90) % 360
  }

  /**
   * Scale that lets a frame turned 90° fit the canvas ratio, with 0.5625 as the fallback when the
   * model ratio is 0. Example with ratio 0.5625 and a 1000x500 frame: 2 ≥ 0.5625, scale 2, and 1/2
   * is not above 0.5625, so 1/0.5625 ≈ 1.778 is returned.
   */
  private fun getRatioScale(width: Long, height: Long): Float {
    var canvasRatio = editorContext.editor.nleEditor.model.canvasRatio
    if (canvasRatio == 0f) {
      canvasRatio = 0.5625f
    }
    var scale: Float
    if ((width.toFloat() / height.toFloat()) >= canvasRatio) {
      scale = width.toFloat() / height.toFloat()
      scale = if ((1.0f / scale) > canvasRatio) {
        scale
      } else {
        1.0f / canvasRatio
      }
    } else {
      scale = 1.0f / (width.toFloat() / height.toFloat())
      scale = if (scale < canvasRatio) {
        scale
      } else {
        canvasRatio
      }
    }
    return scale
  }

  /**
   * Toggles horizontal mirroring of the selected slot and commits; returns false when no track or
   * slot is selected.
   */
  override fun mirror(commitLevel: CommitLevel?): Boolean {
    val slot = selectedNleTrack?.let {
      selectedNleTrackSlot ?: return false
    } ?: return false
    // Boolean.compareTo(true) is -1 for false and 0 for true, so mirrorState is 1 when mirror_X
    // was off and 0 when it was on. mirror_X flips, and mirror_Y is set to false either way.
    val mirrorState = Math.abs(slot.mirror_X.compareTo(true))
    slot.mirror_X = mirrorState == 1
    slot.mirror_Y = mirrorState == 2
    executeCommit(commitLevel)
    return true
  }

  /**
   * Inserts a still of the current frame, freezeTime milliseconds long, into the selected slot's
   * track at the playhead. The checks and insert position are worked out on the caller's thread,
   * and the frame grab, PNG save and insert run on the IO dispatcher.
   */
  override suspend fun freezeFrame(freezeTime: Int, commitLevel: CommitLevel?): StateCode {
    val freezeCheckSlot = selectedNleTrackSlot ?: return StateCode.NOT_SELECT_SLOT
    // curPosition is in milliseconds, so it is multiplied by 1000 to compare with slot times. The
    // playhead must be at least 8,000 µs from both the slot's start and end, or the result is
    // NOT_SELECT_SLOT.
    if ((player.curPosition() * 1000 - freezeCheckSlot.startTime) < 8 * 1000 ||
      (freezeCheckSlot.measuredEndTime - player.curPosition() * 1000) < 8 * 1000
    ) {
      return StateCode.NOT_SELECT_SLOT
    }

    val selectedTrack = selectedNleTrack ?: return StateCode.NOT_SELECT_SLOT
    currentFreezeTrack = selectedTrack
    val curSlot = selectedNleTrackSlot ?: return StateCode.NOT_SELECT_SLOT
    currentFreezeSlot = curSlot

    // Path and segment type are captured now because selection may change while the IO block runs.
    val petPath = NLESegmentVideo.dynamicCast(selectedNleTrackSlot!!.mainSegment).resource.resourceFile
    val segmentType = selectedNleTrackSlot!!.mainSegment.type.name
    // insertLast is true when the playhead is within 8,000 µs of the end of the track's last slot,
    // and it makes getInsertIndex append.
    val insertLast = selectedTrack.sortedSlots[selectedTrack.sortedSlots.size - 1].measuredEndTime -
      player.curPosition() * 1000 < 8000
    var insertFirst = false
    val startTime = player.curPosition()
    val curSelectedId = selectedNleTrackSlot?.uuid
    val targetSlot = selectedNleTrackSlot
    insertFirst = if (startTime * 1000 - targetSlot!!.startTime < 8000) true else false
    // The insert index is computed here, before the thread switch, from the selection and playhead
    // as they stand now.
    freezeFrameInsertIndex = getInsertIndex(insertLast, insertFirst)
    return withContext(Dispatchers.IO) {
      val freezeSlot = currentFreezeSlot
      // If another freeze or a selection change replaced currentFreezeSlot meanwhile, this run
      // quits with NOT_SELECT_SLOT.
      if (freezeSlot == null || freezeSlot.uuid != curSelectedId) {
        return@withContext StateCode.NOT_SELECT_SLOT
      }
      // 截取当前位置的画面作为定格帧
      val frameBitmap: Bitmap? = if (segmentType == NLEResType.IMAGE.name) {
        BitmapFactory.decodeFile(petPath)
      } else {
        val retriever = MediaMetadataRetriever()
        try {
          retriever.setDataSource(petPath)
          // Source time of the frame in microseconds is the clip start plus how far the playhead
          // is into the slot. Clip start 1,000,000, slot start 2,000,000 and playhead 3,000 ms
          // give 2,000,000.
          val frameTime = NLESegmentVideo.dynamicCast(freezeSlot.mainSegment).timeClipStart +
            player.curPosition() * 1000 - freezeSlot.startTime
          retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST)
        } finally {
          // The retriever is released in finally, whether or not a frame was grabbed.
          retriever.release()
        }
      }
      // A frame that can't be decoded or a PNG that can't be written both end as NOT_SELECT_SLOT,
      // with no model change.
      frameBitmap ?: return@withContext StateCode.NOT_SELECT_SLOT
      val framePath = saveBitmap(frameBitmap)
      if (framePath.isEmpty()) return@withContext StateCode.NOT_SELECT_SLOT
      insertMediasClip2ViceTrack(
          listOf(EditMedia(framePath, false)),
          player.curPosition() * 1000,
          freezeTime,
          freezeFrameInsertIndex,
          insertFirst,
          commitLevel
      )
    }
  }

  // 副轨插入片段
  private fun insertMediasClip2ViceTrack(
    medias: List<EditMedia>,
    insertTime: Long,
    freezeTime: Int,
    insertIndex: Int?,
    curAtStartPos: Boolean,
    commitLevel: CommitLevel?,
    shouldSelect: Boolean = false
  ): StateCode {
    // Builds one slot per media starting at insertTime, inserts each through addMedia2ViceTrack,
    // commits once for the batch and optionally selects the last slot built. It always returns
    // SUCCESS.
    var newSlot: NLETrackSlot? = null
    medias.forEach { media ->
      val info = fileInfo(media.path, media.mediaType)
      val nleTrackSlot = NLETrackSlot()
      val videoSegment = NLESegmentVideo()
      val videoAv = NLEResourceAV()
      videoAv.resourceType =
        if (media.isVideo) NLEResType.VIDEO else NLEResType.IMAGE
      // Images last freezeTime milliseconds; videos use their probed length. Width and height are
      // taken as the file reports them, with no rotation swap.
      videoAv.duration =
        TimeUnit.MILLISECONDS.toMicros(if (media.isVideo) info!!.duration.toLong() else freezeTime.toLong())
      videoAv.height = info!!.height.toLong()
      videoAv.width = info.width.toLong()
      videoAv.resourceFile = media.path
      videoSegment.setAVFile(videoAv)
      videoSegment.timeClipStart = 0L
      videoSegment.timeClipEnd = if (media.isVideo) {
        TimeUnit.MILLISECONDS.toMicros(info.duration.toLong())
      } else {
        TimeUnit.MILLISECONDS.toMicros(freezeTime.toLong())
      }
      videoSegment.keepTone = true
      EditorCoreUtil.setDefaultCanvasColor(videoSegment)
      nleTrackSlot.scale = 0.8f
      // The new slot takes the selected slot's layer, or one above the top layer when nothing is
      // selected.
      nleTrackSlot.layer =
        selectedNleTrackSlot?.layer ?: (trackMaxLayer(nleModel) + 1)
      nleTrackSlot.startTime = insertTime
      nleTrackSlot.endTime = nleTrackSlot.startTime + videoSegment.duration

      nleTrackSlot.mainSegment = videoSegment
      newSlot = nleTrackSlot
      addMedia2ViceTrack(nleTrackSlot, insertIndex, freezeTime, curAtStartPos)
    }
    executeCommit(commitLevel)
    if (shouldSelect && newSlot != null) {
      editorContext.setVariable("select_slot_event", SelectSlotEvent(newSlot))
    }
    return StateCode.SUCCESS
  }

  private fun addMedia2ViceTrack(
    nleTrackSlot: NLETrackSlot,
    insertIndex: Int?,
    freezeTime: Int,
    curAtStartPos: Boolean
  ) {
    // A null index inserts nothing, though the caller still commits.
    if (insertIndex == null) return
    if (curAtStartPos) {
      // At the slot start, the chroma channel comes from selectedNleCoverTrackSlot and the slot
      // goes in at the selected slot's own index in the freeze track.
      selectedNleCoverTrackSlot?.chromaChannels?.firstOrNull()?.let {
        NLEChromaChannel.dynamicCast(it.deepClone(true))?.let { clone ->
          nleTrackSlot.addChromaChannel(clone)
        }
      }
      currentFreezeTrack?.addSlotAtIndex(nleTrackSlot, selectedNleTrack!!.getSlotIndex(selectedNleTrackSlot), true)
    } else {
      // Elsewhere, the slot currently at the insert index passes on its chroma channel, position,
      // scale, rotation and AI matting. After insertion every slot in the freeze track has its
      // keyframes realigned.
      val curTrackSlot = currentFreezeTrack?.getSlotByIndex(insertIndex)
      curTrackSlot?.chromaChannels?.firstOrNull()?.let {
        NLEChromaChannel.dynamicCast(it.deepClone(true))?.let { clone ->
          nleTrackSlot.addChromaChannel(clone)
        }
      }
      curTrackSlot?.let { trackSlot ->
        nleTrackSlot.transformX = trackSlot.transformX
        nleTrackSlot.transformY = trackSlot.transformY
        nleTrackSlot.scale = trackSlot.scale
        nleTrackSlot.rotation = trackSlot.rotation

        if (trackSlot.aiMatting != null) {
          editorContext.editor.applyAIMatting(nleTrackSlot, CommitLevel.NONE)
        }
      }
      currentFreezeTrack?.addSlotAtIndex(nleTrackSlot, insertIndex, false)
      currentFreezeTrack?.sortedSlots?.forEach {
        it.adjustKeyFrame()
      }
    }
  }

  // 计算插入位置
  private fun getInsertIndex(insertLast: Boolean, insertFirst: Boolean): Int {
    // Append index when insertLast; otherwise the last slot whose range, in milliseconds and
    // inclusive, holds the playhead. insertFirst returns that index, otherwise the one after; no
    // match gives -1 or 0.
    return if (insertLast) selectedNleTrack!!.slots.size else {
      var index = -1
      selectedNleTrack!!.sortedSlots.forEachIndexed { inx, targetSlot ->
        if (targetSlot.startTime / 1000 <= player.curPosition() &&
          player.curPosition() <= targetSlot.measuredEndTime / 1000
        ) {
          index = inx
        }
      }
      if (insertFirst) index else index + 1
    }
  }

  private fun saveBitmap(bm: Bitmap): String {
    val dir = EditorCoreInitializer.getInstance().appContext!!.filesDir!!.path +
      "/${System.currentTimeMillis()}.png"
    val f = File(dir)
    try {
      FileOutputStream(f).use { out ->
        // PNG is lossless, so the quality argument has no effect. Each file is named by the current
        // milliseconds inside filesDir, and an empty string is returned if writing fails.
        if (!bm.compress(Bitmap.CompressFormat.PNG, 90, out)) return ""
        out.flush()
      }
    } catch (e: FileNotFoundException) {
      e.printStackTrace()
      return ""
    } catch (e: IOException) {
      e.printStackTrace()
      return ""
    }
    // The returned absolute path becomes the media path of the frozen image slot.
    return dir
  }

  /**
   * Sets an image as the project cover. The first cover video track gets a new 4,000,000 µs image
   * slot with the given crop when none exists, otherwise its first slot gets the new crop, size
   * and file. The cover's image node then points at the file and the change is committed.
   */
  override fun importImageCover(
    param: ImageCoverParam,
    commitLevel: CommitLevel?
  ) {
    // Cover images are probed as image type, and a file without metadata leaves the cover
    // unchanged.
    val fileInfo = fileInfo(param.path, NLEResType.IMAGE.swigValue()) ?: return
    val videoTrackList =
      nleModel.cover?.tracks?.filter { track -> track.getVETrackType() == "video" }
    var isVideoTrackExist = false
    val videoTrack = if (videoTrackList.isNullOrEmpty()) {
      null
    } else {
      isVideoTrackExist = true
      videoTrackList[0]
    }
    // 用户没有设置封面
    if (!isVideoTrackExist) {
      val nleTrackNew = NLETrack()
      nleTrackNew.setVETrackType("video")
      nleTrackNew.extraTrackType = NLETrackType.VIDEO
      // 创建slot
      val nleTrackSlot = NLETrackSlot()
      // 创建一个视频片段
      val nleSegment = NLESegmentVideo()
      val videoAv = NLEResourceAV()
      videoAv.resourceType = NLEResType.IMAGE
      // DEFAULT_PICTURE_TIME is in milliseconds; 4000 becomes 4,000,000 µs for both the resource
      // and the clip window.
      videoAv.duration = TimeUnit.MILLISECONDS.toMicros(DEFAULT_PICTURE_TIME.toLong())

      if (fileInfo.rotation == 90 || fileInfo.rotation == 270) {
        videoAv.height = fileInfo.width.toLong()
        videoAv.width = fileInfo.height.toLong()
      } else {
        videoAv.height = fileInfo.height.toLong()
        videoAv.width = fileInfo.width.toLong()
      }
      videoAv.resourceFile = param.path
      nleSegment.setAVFile(videoAv)
      // 设置裁剪时间区间，这里使用全部时长
      nleSegment.timeClipStart = 0L
      nleSegment.timeClipEnd = TimeUnit.MILLISECONDS.toMicros(DEFAULT_PICTURE_TIME.toLong())

      nleSegment.keepTone = true

      // The crop is given by its four corners in the param's coordinates, each corner copied one
      // field at a time.
      val nleStyCrop = NLEStyCrop()
      nleStyCrop.xLeftUpper = param.cropLeftTop.x
      nleStyCrop.yLeftUpper = param.cropLeftTop.y

      nleStyCrop.xLeftLower = param.cropLeftBottom.x
      nleStyCrop.yLeftLower = param.cropLeftBottom.y

      nleStyCrop.xRightUpper = param.cropRightTop.x
      nleStyCrop.yRightUpper = param.cropRightTop.y

      nleStyCrop.xRightLower = param.cropRightBottom.x
      nleStyCrop.yRightLower = param.cropRightBottom.y
      nleSegment.crop = nleStyCrop

      EditorCoreUtil.setDefaultCanvasColor(nleSegment)
      nleTrackSlot.mainSegment = nleSegment
      nleTrackSlot.startTime = 0L
      nleTrackSlot.endTime = nleTrackSlot.measuredEndTime

      val duration = nleTrackSlot.duration
      // 添加slot到当前track
      nleTrackNew.addSlot(nleTrackSlot)
      nleModel.cover?.addTrack(nleTrackNew)
      // Switching the cover material type to IMAGE happens only when the track is first made;
      // later updates keep the type already set.
      nleModel.cover?.coverMaterial?.type =
        NLECanvasType.IMAGE
    } else {
      // 已经设置过封面 -- 更新封面
      videoTrack?.let { track ->
        val nleTrackSlot = track.slots[0]
        // An existing cover track is assumed to hold a slot with a video segment; the `!!` throws
        // otherwise.
        val nleSegment = NLESegmentVideo.dynamicCast(nleTrackSlot.mainSegment)!!
        val nleStyCrop = NLEStyCrop()
        nleStyCrop.xLeftUpper = param.cropLeftTop.x
        nleStyCrop.yLeftUpper = param.cropLeftTop.y

        nleStyCrop.xLeftLower = param.cropLeftBottom.x
        nleStyCrop.yLeftLower = param.cropLeftBottom.y

        nleStyCrop.xRightUpper = param.cropRightTop.x
        nleStyCrop.yRightUpper = param.cropRightTop.y

        nleStyCrop.xRightLower = param.cropRightBottom.x
        nleStyCrop.yRightLower = param.cropRightBottom.y

        nleSegment.crop = nleStyCrop
        val resource = nleSegment.resource
        if (fileInfo.rotation == 90 || fileInfo.rotation == 270) {
          resource.height = fileInfo.width.toLong()
          resource.width = fileInfo.height.toLong()
        } else {
          resource.height = fileInfo.height.toLong()
          resource.width = fileInfo.width.toLong()
        }
        resource.resourceFile = param.path
      }
    }
    // Both branches end by pointing the cover material at the new file, so the canvas image and
    // the track slot name the same path.
    nleModel.cover?.coverMaterial?.image =
      NLEResourceNode().apply {
        resourceFile = param.path
        resourceType = NLEResType.IMAGE
      }
    executeCommit(commitLevel)
  }

  /**
   * Changes the selected slot's constant speed and tone, and cancels any curve speed that is
   * active. It calls the param's listener with the speed and tone used, even when nothing was
   * applied.
   */
  override fun changeSpeed(
    param: ChangeSpeedParam,
    commitLevel: CommitLevel?
  ) {
    val slot = selectedNleTrackSlot ?: return
    // The preview frame rate is set to 30 on every call, before any other check.
    editorContext.nleSession.getMediaSettingApi().setPreviewFps(30)
    val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: return
    // Missing speed or tone values fall back to the segment's current ones.
    val speed = param.speed ?: videoSegment.absSpeed
    val keepTone = param.changeTone ?: videoSegment.keepTone
    // With keepPlay the segment is not changed here; only the curve reset below and the listener
    // run.
    if (!param.keepPlay) {
      player.pause()
      val oldSpeed = videoSegment.absSpeed
      videoSegment.absSpeed = speed
      // The new slot length is the clip length divided by the speed: a 6,000,000 µs clip at speed
      // 2 lasts 3,000,000 µs.
      val fixedDuration = ((videoSegment.timeClipEnd - videoSegment.timeClipStart) / videoSegment.absSpeed).toLong()
      slot.endTime = slot.startTime + fixedDuration
      // Animations are scaled by the new-to-old ratio, so 1× to 2× passes 2 and halves them.
      changeAnimationDuration(slot, speed / oldSpeed)
      videoSegment.keepTone = keepTone
      OriAudioTrackSlotSyncManager
        .syncSpeed(editorContext.getNLEModel(), slot, param)
      // After the slot length changes, picture-in-picture layers are checked against the slot's
      // new time range.
      EditorCoreUtil.adjustPipTrackLayerIfNeeded(editorContext, slot.startTime, slot.endTime)
      editorContext.keyframeEditor.adjustKeyFrame(slot)
      executeCommit(commitLevel)
    }
    // An active curve speed is cleared along with its saved name, with a separate commit.
    if (videoSegment.curveAveSpeed != 1.0) {
      videoSegment.clearCurveSpeedPoint()
      videoSegment.clearSegCurveSpeedPoint()
      slot.setExtra(
          "curve_speed_name", ""
      )
      executeCommit(commitLevel)
    }
    param.listener?.onChanged(speed, keepTone)
  }

  /**
   * Replaces the selected slot's curve speed with the given points, resets constant speed to 1,
   * resizes the slot by the curve's average speed, and commits.
   */
  override fun changeCurveSpeed(
    param: ChangeCurveSpeedParam,
    commitLevel: CommitLevel?
  ) {
    val slot = selectedNleTrackSlot ?: return
    // The curve name is stored before the segment cast, so a slot without a video segment still
    // gets the name, with nothing else changed.
    slot.setExtra(
        "curve_speed_name", param.name
    )
    val videoSegment = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: return
    videoSegment.clearSegCurveSpeedPoint()
    param.curvePoints.forEach {
      val nlePoint = NLEPoint()
      nlePoint.x = it.x
      nlePoint.y = it.y
      videoSegment.addSegCurveSpeedPoint(nlePoint)
    }
    // Constant speed goes back to 1 so the average speed of the curve alone decides the slot
    // length.
    if (videoSegment.absSpeed != 1f) {
      videoSegment.absSpeed = 1f
    }
    // A 6,000,000 µs clip with curveAveSpeed 1.5 gives a slot of 4,000,000 µs.
    val fixedDuration = ((videoSegment.timeClipEnd - videoSegment.timeClipStart) / videoSegment.curveAveSpeed).toLong()
    slot.endTime = slot.startTime + fixedDuration
    editorContext.keyframeEditor.adjustKeyFrame(slot)
    executeCommit(commitLevel)
    param.listener?.onChanged()
  }

  private fun changeAnimationDuration(slot: NLETrackSlot, nleSpeed: Float) {
    slot.videoAnims?.forEach {
      // The animation length is divided by the new-to-old speed ratio. 1,000,000 going from 1× to
      // 2× becomes 500,000.
      it.endTime = (
          it.startTime + (
              (it.endTime - it.startTime) / nleSpeed
              ).toLong()
          )
    }
  }

  override fun getVideoAbsSpeed(): Float {
    // Speed of the selected video slot, or 1 when nothing is selected or the slot has no video
    // segment.
    return selectedNleTrackSlot?.let { NLESegmentVideo.dynamicCast(it.mainSegment) }?.absSpeed ?: 1f
  }

  /**
   * 裁剪
   */
  override fun crop(
    param: CropParam,
    commitLevel: CommitLevel?
  ) {
    // Replaces the selected slot's crop with the four corners given, using 0 for any corner that
    // is missing. It commits through commitDone whatever commitLevel says, then forces a refresh
    // of the current frame.
    val videoSlot = selectedNleTrackSlot ?: return
    val segmentVideo = NLESegmentVideo.dynamicCast(videoSlot.mainSegment)
    val nleStyCrop = NLEStyCrop()

    nleStyCrop.xLeft = param.leftTop?.x ?: 0f
    nleStyCrop.yUpper = param.leftTop?.y ?: 0f

    nleStyCrop.xLeftLower = param.leftBottom?.x ?: 0f
    nleStyCrop.yLeftLower = param.leftBottom?.y ?: 0f

    nleStyCrop.xRightUpper = param.rightTop?.x ?: 0f
    nleStyCrop.yRightUpper = param.rightTop?.y ?: 0f

    nleStyCrop.xRight = param.rightBottom?.x ?: 0f
    nleStyCrop.yLower = param.rightBottom?.y ?: 0f

    segmentVideo.crop = nleStyCrop
    nleEditor.commitDone()
    editorContext.player.refreshCurrentFrame(VEEditor.SEEK_MODE.EDITOR_REFRESH_MODE_FOECE.value)
  }

  /**
   * 图形蒙版
   */
  override fun mask(
    param: MaskParam,
    commitLevel: CommitLevel?
  ) {
    // Updates only the first mask the selected slot already has; each non-null field is applied,
    // and a slot without a mask is just committed.
    selectedNleTrackSlot?.let { slot ->
      NLESegmentVideo.dynamicCast(slot.mainSegment) ?: return
      val nleMask = slot.masks?.firstOrNull()
      val maskSegment: NLESegmentMask? = nleMask?.segment

      maskSegment?.run {
        param.maskCenterX?.let { setCenterX(it) }
        param.maskCenterY?.let { setCenterY(it) }
        param.maskWidth?.let { setWidth(it) }
        param.maskHeight?.let { setHeight(it) }
        param.maskRoundCorner?.let { setRoundCorner(it) }
        param.maskRotate?.let { setRotation(it) }
        param.invert?.let { setInvert(it) }
        param.maskFeather?.let { setFeather(it) }
      }
      // A keyframe is written only when the change does not touch invert.
      if (param.invert == null) {
        editorContext.keyframeEditor.addOrUpdateKeyframe()
      }
      // isDone is passed to commitDone, with true when the param leaves it null.
      nleEditor.commitDone(param.isDone ?: true)
    }
  }

  companion object {
    const val LOG_TAG = "VideoTrackManager"
    const val SUBVIDEO_SCALE = 0.8f
    /**
     * Picture length in milliseconds used by importImageCover; it is a mutable var, so a change
     * affects every later cover import.
     */
    var DEFAULT_PICTURE_TIME = 4000
  }

}
