/*
 * Re-exports each mutable video clip marked for the silky-speed game play through an NLE compile
 * session, then points the matching media item at the exported file. run walks the enabled video
 * tracks of the given model and picks slots whose processor_game_play_type extra is SILKY_SPEED
 * and whose main segment is mutable. Each slot is matched to a media item by material id and
 * traced to its origin slot, whose segment goes onto a one-track private model. That model is
 * committed to the shared editor and set as the session's data source, and exportVideo compiles
 * it. The model, editor and session are shared, so slots are handled one at a time; cancelTask
 * sets a volatile flag and cancels the running compile.
 */
package com.talnenor.solution.gameplay

import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import com.bytedance.ies.talnenor.util.GamePlayType
import com.bytedance.ies.talnenor.util.fileInfo
import com.bytedance.ies.cutsame.util.getMaterialId
import com.bytedance.ies.cutsame.util.getMutable
import com.bytedance.ies.cutsame.util.setVETrackType
import com.bytedance.ies.nle.editor_jni.INLEListenerCompile
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.nle.editor_jni.NLEVideoEncodeSettings
import com.bytedance.ies.nle.editor_jni.PairIntInt
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.talnenor.solution.TalneNorSolution
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.MediaItem
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.jvm.Volatile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * One NLEModel, editor and session serve every call on an instance, so concurrent run calls would
 * share them.
 */
class GamePlaySilkySpeedTask {
    private val logTag = "GamePlay_SilkySpeed"
    /**
     * With the enum name lowercased, the path ends in GAME_PLAY's directory name followed by
     * /silky_speed.
     */
    private val outputDir = TalneNorSolution.workSpaceConfig.workSpaceDir +
            "/${TemplateFilesManager.Directory.GAME_PLAY.dirName}/${GamePlayType.SILKY_SPEED.name.lowercase()}"
    private var model = NLEModel()
    private val editor = NLEEditor()
    /**
     * Volatile so a write from cancelTask is seen by the loops in run, which execute on an IO
     * thread.
     */
    @Volatile
    private var cancelled = false
    /**
     * Created on first use by run or by cancelTask, bound to outputDir and the shared editor.
     */
    private val compileNLESession by lazy {
        NLEMediaSessionPublic.create(outputDir, null, editor)
    }

    init {
        File(outputDir).run {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Names have one-second resolution, so two exports finishing within the same second get the
     * same path.
     */
    private fun createOutputPath(): String {
        val df = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val dir = File(outputDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return "${dir.absolutePath}/${df.format(Date())}.mp4"
    }

    /**
     * The flag is set first so that run skips the remaining slots once the current compile stops.
     */
    fun cancelTask() {
        LogUtil.w(logTag, "gameplay_silky_speed cancel so cancelCompile")
        cancelled = true
        compileNLESession.exporterApi.cancelCompile()
    }

    suspend fun run(
        nleModel: NLEModel,
        mediaItems: ArrayList<MediaItem>
    ): ArrayList<MediaItem> = withContext(Dispatchers.IO) {
        LogUtil.d(logTag, "gameplay_silky_speed run")
        // Reset so that a cancel from an earlier run does not stop this one.
        cancelled = false
        model.clearTrack()
        nleModel.tracks.filter { track ->
            track.enable && track.trackType == NLETrackType.VIDEO
        }.forEach { track ->
            if (cancelled) {
                LogUtil.w(logTag, "gameplay_silky_speed cancel so return forEach 1")
                // return@forEach acts like continue: later tracks are still visited, but each
                // returns at once while the flag stays set.
                return@forEach
            }
            track.slots.filter { slot ->
                slot.getExtra("processor_game_play_type") == GamePlayType.SILKY_SPEED.name &&
                        slot.mainSegment.getMutable() == "true"
            }.forEach { silkySpeedSlot ->
                if (cancelled) {
                    LogUtil.w(logTag, "gameplay_silky_speed cancel so return forEach 2")
                    return@forEach
                }
                // The first video, mutable item with the slot's material id is used; a later slot
                // with the same id matches the same item again and reads its updated source.
                val index = mediaItems.indexOfFirst { mediaItem ->
                    mediaItem.isVideo() && mediaItem.isMutable && mediaItem.materialId ==
                            silkySpeedSlot.mainSegment.getMaterialId()
                }
                if (index == -1) {
                    return@forEach
                }
                val videoPath = mediaItems[index].source
                LogUtil.d(logTag, "find need export silky speed video materialId: " +
                        "${mediaItems[index].materialId} path: $videoPath")
                val originSlot = findOriginSlot(nleModel, silkySpeedSlot) ?: return@forEach
                val newSlot = NLETrackSlot()
                // The origin slot is cloned, and only its main segment and auto-fill frame move to
                // a fresh slot, whose video file is then replaced by the media item's source.
                originSlot.cloneToNode(newSlot, true)
                val tempSlot = NLETrackSlot()
                tempSlot.mainSegment = newSlot.mainSegment
                tempSlot.autoFillFrame = newSlot.autoFillFrame
                NLESegmentVideo.dynamicCast(tempSlot.mainSegment)?.let { it.avFile.resourceFile = videoPath }
                // Assigned only when the auto-fill frame has a segment.
                tempSlot.autoFillFrame.segment?.effectSDKAutoFillFrame = NLEResourceNode().apply {
                    resourceFile = "/auto_fill_frame"
                    resourceType = NLEResType.AUTO_FILL_FRAME
                }

                LogUtil.d(logTag, "create compileModel. for compile silky speed video")
                // A single main video track on layer 1 holds the slot to export.
                model.addTrack(NLETrack().apply {
                    layer = 1
                    setVETrackType("video")
                    extraTrackType = NLETrackType.VIDEO
                    mainTrack = true
                    addSlot(tempSlot)
                })
                // The model must be on the editor and committed before the session takes it as
                // data source.
                editor.model = model
                editor.commit()
                compileNLESession.setDataSource(model)
                // A null result leaves the item untouched; on success the list entry is replaced
                // by a copy with the new source.
                withContext(Dispatchers.IO) {
                    exportVideo(mediaItems[index].source)
                }?.let { outputFilePath ->
                    mediaItems[index] = mediaItems[index].copy(source = outputFilePath)
                }
            }
        }
        // The same list instance comes back, changed in place.
        mediaItems
    }

    // Scales down so that the shorter side equals maxSize, keeping the aspect ratio.
    private fun fitSize(w: Int, h: Int, maxSize: Int): Pair<Int, Int> {
        // Example: 1920x1080 with maxSize 960 has shorter side 1080 > 960, so width becomes
        // 1920/1080*960 = 1706.67, truncated to 1706, and height becomes 960; if the shorter side
        // is at most maxSize, the size is unchanged.
        var width = w
        var height = h
        if (minOf(width, height) > maxSize) {
            if (width < height) {
                height = (height.toFloat() / width * maxSize).toInt()
                width = maxSize
            } else {
                width = (width.toFloat() / height * maxSize).toInt()
                height = maxSize
            }
        }
        return width to height
    }

    private fun findOriginSlot(model: NLEModel, slot: NLETrackSlot): NLETrackSlot? {
        // Only the first track carrying processor_origin is searched; null comes back when no such
        // track exists or no slot uuid equals the origin_slot extra.
        val slotId = slot.getExtra("origin_slot")
        val originTrack = model.tracks.find {
            it.hasExtra("processor_origin")
        } ?: return null
        return originTrack.slots.find { it.uuid == slotId }
    }

    /**
     * Suspends until a listener callback resumes it; the isActive checks avoid resuming a
     * continuation that was cancelled or already resumed.
     */
    private suspend fun exportVideo(filePath: String): String? = suspendCancellableCoroutine { cont ->
        LogUtil.d(logTag, "gameplay_silky_speed start export video, filePath: $filePath")
        model.clearTrack()
        val outputFilePath = createOutputPath()
        val fileInfo = fileInfo(TalneNorSolution.application, filePath)
        // A rotation of 90 or 270 swaps the sides, so a 1080x1920 file with rotation 90 is sized
        // as 1920x1080.
        val (width, height) = if (fileInfo.rotation % 180 == 90) {
            fileInfo.height to fileInfo.width
        } else {
            fileInfo.width to fileInfo.height
        }
        // Caps the shorter output side at 960.
        val (outputW, outputH) = fitSize(width, height, 960)
        compileNLESession.exporterApi.compile(
            outputFilePath,
            NLEVideoEncodeSettings().apply {
                fps = 30
                gopSize = 35
                outputSize = PairIntInt(outputW, outputH)
                resizeMode = 4
                isSupportHWEncoder = true
            },
            object : INLEListenerCompile {
                override fun onCompileDone() {
                    LogUtil.w(
                        logTag,
                        "gameplay_silky_speed export success. path: $filePath, " +
                                "outputFilePath: $outputFilePath, outputFilePath " +
                                "is exit ${File(outputFilePath).exists()}"
                    )
                    if (cont.isActive) {
                        // Resumes with the path whether or not the file exists; the existence
                        // check above is only logged.
                        cont.resume(outputFilePath)
                    }
                }

                override fun onCompileError(
                    errorCode: Int,
                    extraCode: Int,
                    reason: Float,
                    errorMessage: String
                ) {
                    LogUtil.e(
                        logTag,
                        "gameplay_silky_speed export fail. path: $filePath, error: " +
                                "$errorCode, ext: $extraCode"
                    )
                    // Failure resumes with null, so the media item keeps its own source.
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }

                // Progress is only logged; nothing is reported to the caller.
                override fun onCompileProgress(progress: Float) {
                    LogUtil.d(
                        logTag,
                        "gameplay_silky_speed export progress. path: $filePath, $progress"
                    )
                }
            })
    }
}
