/*
 * Keeps a VERecorder's preview in step with the stage of an NLEModel. Assigning dataSource runs
 * update, which diffs the new stage against the last one applied and turns tracks and slots into
 * recorder tracks, track filters, composer nodes or switched effects. A change that touches any
 * track type other than FILTER or EFFECT_STICKER clears the tracks and filters this class recorded
 * (except recorder track 0), stops preplay, rebuilds the whole stage, adds the small-window track
 * and restarts preplay. A change limited to those two types is applied in place through
 * incrementRecorder once a stage has been applied. indexMapper links model uuids to the track and
 * track-filter indices returned by addTrack and addTrackFilter, so repeat calls update instead of
 * add, and a slot's track must be mapped before setCanvas, updateVideoTrans, addOrUpdateSlotCrop
 * or addOrUpdateSlotChroma read it back with !!.
 */
package com.bytedance.ugc.nlerecorder

import android.util.Log
import com.bytedance.ies.nle.editor_jni.NLECanvasType
import com.bytedance.ies.nle.editor_jni.NLEFilter
import com.bytedance.ies.nle.editor_jni.NLEFilterName
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentChromaChannel
import com.bytedance.ies.nle.editor_jni.NLESegmentComposerFilter
import com.bytedance.ies.nle.editor_jni.NLESegmentEffect
import com.bytedance.ies.nle.editor_jni.NLESegmentEffectSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentEmojiSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.bytedance.ies.nle.editor_jni.NLESegmentImageSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentInfoSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentMask
import com.bytedance.ies.nle.editor_jni.NLESegmentSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLEStyText
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.nle.editor_jni.NLEVideoEffect
import com.bytedance.ies.nle.editor_jni.VecNLETrackType
import com.bytedance.ies.nlemediajava.utils.NLEFileUtil
import com.bytedance.ugc.nlerecorder.diff.NLEDiffUtils
import com.bytedance.ugc.nlerecorder.diff.NodeChangeInfo
import com.bytedance.ugc.nlerecorder.diff.NodeChangeType
import com.bytedance.ugc.nlerecorder.idAdapter.DefaultNLEIdMapper
import com.bytedance.ugc.nlerecorder.utils.LogUtils
import com.bytedance.ugc.nlerecorder.utils.microsToMillis
import com.bytedance.ugc.nlerecorder.utils.microsToSeconds
import com.bytedance.ugc.nlerecorder.utils.toVeX
import com.bytedance.ugc.nlerecorder.utils.toVeY
import com.ss.android.ttve.model.VETrackParams
import com.ss.android.dalrivio.VERecorder
import com.ss.android.dalrivio.VEVolumeParam
import com.ss.android.dalrivio.filterparam.VEAmazingFilterParam
import com.ss.android.dalrivio.filterparam.VECanvasFilterParam
import com.ss.android.dalrivio.filterparam.VEEffectFilterParam
import com.ss.android.dalrivio.filterparam.VEInfoStickerFilterParam
import com.ss.android.dalrivio.filterparam.VEVideoCropFilterParam
import com.ss.android.dalrivio.filterparam.VEVideoTransformFilterParam
import com.ss.android.dalrivio.model.VEPrePlayParams
import java.io.File
import java.util.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NLERecorder(private val veRecorder: VERecorder) {
    companion object {
        const val TAG = "NLERecorder"
        /**
         * Starting value of canvasWidth, used until the first update copies the stage's
         * canvasWidth.
         */
        const val DEFAULT_WIDTH = 720
    }

    /**
     * Stage applied by the last finished update. Null makes the next update rebuild from scratch,
     * and clear resets it, so every update that is not beauty-only ends up on the rebuild path.
     */
    private var lastStageModel: NLEModel? = null
    /**
     * Recorder index of the small-window track on track type 0. It stays null until
     * addOrUpdateSmallWindowTrack adds that track, and clear removes the track and resets this to
     * null.
     */
    private var curSmallWindowVideoTrackIndex: Int? = null
    /**
     * Recorder index of the main video track. Stickers, text templates and track effects are
     * attached to it. addCameraSlot sets it to 0, and so does clear.
     */
    private var currentMainTrackIndex: Int = 0

    /**
     * Recorder index of the single background audio track on track type 1, or -1 when there is
     * none. Every audio slot goes through this one index, so a later slot's params replace an
     * earlier one's via updateTrack.
     */
    private var curAudioTrackIndex: Int = -1
    /**
     * The model is stored first and applied after that. An exception from update is logged and
     * rethrown, so the field may hold a model the recorder never fully applied.
     */
    var dataSource: NLEModel? = null
        set(value) {
            field = value
            try {
                update(value)
            } catch (e: Exception) {
                Log.e(TAG, "Java Exception:::", e)
                throw e
            }
        }

    private var canvasRatio: Float = 9f / 16
    /**
     * Width handed to the canvas filter, refreshed from the stage on each update.
     */
    private var canvasWidth: Int = DEFAULT_WIDTH
    /**
     * Maps model uuids (tracks, slots, effects, masks) to recorder track indices and track-filter
     * indices. An optional tag such as "crop", "transform" or "canvas blend" keeps several filters
     * of one slot in separate entries.
     */
    private var indexMapper = DefaultNLEIdMapper()
    /**
     * Created on first use; it supplies a fresh reqId for each switchEffect call.
     */
    private val random: Random by lazy {
        Random()
    }

    /**
     * Track types left out when addOrUpdateSmallWindowTrack measures the stage's end time, so
     * beauty filters and effect stickers do not stretch the small-window track.
     */
    private val exceptTrack = VecNLETrackType().apply {
        add(NLETrackType.EFFECT_STICKER)
        add(NLETrackType.FILTER)
    }

    //清除所有，还原编辑器状态
    fun clear() {
        // Dropping the last stage forces the next update down the rebuild path.
        lastStageModel = null
        // Track index 0 is skipped. addCameraSlot writes camera slots into recorder track 0 with
        // updateTrack, so that track is kept and only its params change.
        for (value in indexMapper.trackIndexMapper.values) {
            if (value != 0) {
                veRecorder.removeTrack(0, value)
            }
        }
        // Every track filter recorded in the mapper is removed by its filter index, whatever tag
        // it was stored under.
        for (value in indexMapper.trackFilterIndexMapper.values) {
            LogUtils.d("remove track filter index = $value")
            veRecorder.getEffect().removeTrackFilter(value)
        }
        indexMapper.clear()
        // The small-window track is removed separately because it is recorded outside indexMapper.
        curSmallWindowVideoTrackIndex?.let {
            veRecorder.removeTrack(0, it)
        }
        curSmallWindowVideoTrackIndex = null
        currentMainTrackIndex = 0

        // Audio lives on track type 1 and is kept in its own index rather than in the mapper.
        if (curAudioTrackIndex != -1) {
            veRecorder.removeTrack(1, curAudioTrackIndex)
            curAudioTrackIndex = -1
        }
    }

    /**
     * Reads the model's stage, diffs it against lastStageModel, copies canvas ratio and width,
     * then lets checkStopPrePlay pick the in-place or the full path. lastStageModel is set only at
     * the end of the action, so if the action throws, the previous value stays (null after clear
     * on the full path).
     */
    private fun update(dataSource: NLEModel?) {
        if (veRecorder == null) {
            throw IllegalStateException("veRecorder is null  ")
        }
        LogUtils.d("NLERecorder update")
        // If the cast gives null, update throws IllegalStateException before any recorder call.
        val currentStageModel = NLEModel.dynamicCast(dataSource?.stage) ?: throw IllegalStateException(
            "stageModel is null  "
        )
        // The diff is taken before clear can reset lastStageModel, so isOnlyBeautyFilter reflects
        // the real set of changes.
        val nodeChanges = diffModel(currentStageModel, lastStageModel)
        canvasRatio = currentStageModel.canvasRatio
        canvasWidth = currentStageModel.canvasWidth

        // An empty change list counts as beauty-only. With an unchanged stage id, diffModel
        // returns nothing, so the action runs without clearing, incrementRecorder gets an empty
        // list and changes nothing, and preplay is not restarted.
        val isOnlyBeautyFilter = isOnlyChangeBeautyOrEffect(nodeChanges)

        // On the full path, clear inside checkStopPrePlay has already nulled lastStageModel before
        // this block runs, so rebuild is chosen. incrementRecorder runs only for beauty-only
        // changes on a stage that was already applied.
        checkStopPrePlay(isOnlyBeautyFilter) {
            if (lastStageModel == null) {
                rebuild(currentStageModel)
            } else {
                incrementRecorder(nodeChanges)
            }
            // The small-window track and the preplay restart happen only on the full path, after
            // rebuild has set up every track.
            if (!isOnlyBeautyFilter) {
                addOrUpdateSmallWindowTrack(currentStageModel)
                veRecorder.startPrePlay(VEPrePlayParams(-1, true, 1))
            }
            lastStageModel = currentStageModel
        }

    }

    /**
     * Beauty-only changes run the action right away. Otherwise all recorded state is cleared and
     * the recorder is asked to stop preplay, with the action as its callback. A nonzero return
     * from stopPrePlay is taken to mean the callback will not come, so the action runs here
     * directly.
     */
    private fun checkStopPrePlay(isOnlyBeautyFilter: Boolean, action: () -> Unit) {
        if (!isOnlyBeautyFilter) {
            this.clear()
            val stopPrePlay = veRecorder.stopPrePlay {
                action()
            }
            if (stopPrePlay != 0) {
                action()
            }
        } else {
            action()
        }
    }

    /**
     * On first apply, each track holding at least one slot becomes an ADD whose old and new node
     * are the same track, which keeps isBeautyTrack valid on both sides. When the stage ids
     * differ, NLEDiffUtils compares the track lists and the result is ordered by changeType. When
     * the ids match, no changes are reported; only the id decides, and the tracks themselves are
     * not compared.
     */
    private fun diffModel(currentStageModel: NLEModel, lastStageModel: NLEModel?): List<NodeChangeInfo> {
        return if (lastStageModel == null) {
            ArrayList<NodeChangeInfo>().apply {
                currentStageModel.tracks.toList().filter {
                    it.slots.size > 0
                }.forEach {
                    add(NodeChangeInfo(NodeChangeType.CHANGE_TYPE_ADD, it, it))
                }
            }
        } else if (currentStageModel.id != lastStageModel.id) {
            val trackSlots = currentStageModel.tracks.toList()
            val oriTracks = lastStageModel.tracks.toList()
            // 差异化变更列表
            NLEDiffUtils.sortTrackChangeInfo(NLEDiffUtils.diffNodes(trackSlots, oriTracks)).sortedBy { it.changeType }
        } else {
            emptyList()
        }
    }

    /**
     * True when the list is empty or when every change has both its old and its new track typed
     * FILTER or EFFECT_STICKER. A single other type on either side makes it false. Example: adding
     * an EFFECT_STICKER track and editing a FILTER track stays in place, while any change on a
     * VIDEO track forces the full rebuild.
     */
    private fun isOnlyChangeBeautyOrEffect(result: List<NodeChangeInfo>): Boolean {
        return if (result.isNotEmpty()) {
            for (nodeChange in result) {
                val ori = NLETrack.dynamicCast(nodeChange.oriNode)
                val new = NLETrack.dynamicCast(nodeChange.newNode)
                if (!isBeautyTrack(new) || !isBeautyTrack(ori)) {
                    return false
                }
            }
            true
        } else {
            true
        }
    }

    private fun isBeautyTrack(track: NLETrack): Boolean {
        return track.trackType == NLETrackType.FILTER || track.trackType == NLETrackType.EFFECT_STICKER
    }

    /**
     * Applies a beauty-only change set in place, ADD entries first and UPDATE entries after, each
     * routed by track type. Branches exist for every track type, but update calls this only when
     * all changes are FILTER or EFFECT_STICKER tracks. The return value is always 1.
     */
    private fun incrementRecorder(changeTracks: List<NodeChangeInfo>): Int {
        changeTracks.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_DELETE
        }.forEach {
        }
        // 添加
        changeTracks.sortedBy { it.changeType }.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_ADD
        }.forEach {
            // Only the FILTER branch reads oriTrack, diffing its slots against the new track's
            // slots.
            val newTrack = NLETrack.dynamicCast(it.newNode)
            val oriTrack = NLETrack.dynamicCast(it.oriNode)
            if (newTrack.trackType == NLETrackType.VIDEO) {
                //判断主副轨
                if (newTrack.mainTrack) {
                    addOrUpdateSlotForVideo(oriTrack, newTrack)
                    newTrack.videoEffects?.forEach { videoEffect ->
                        addOrUpdateTrackEffect(videoEffect, currentMainTrackIndex)
                    }
                } else {
                    newTrack.getSortedSlots()?.forEach { slot ->
                        addOrUpdateSlotSubVideo(null, slot, newTrack)
                    }
                }
            } else if (newTrack.trackType == NLETrackType.STICKER) {
                // Each sticker slot goes to both helpers. Each helper does nothing for a slot
                // where it finds no resource path or no text template.
                newTrack.getSortedSlots()?.forEach {
                    addOrUpdateSlotSticker(it, null)
                    addorUpdateSlotTextTemplate(null, it)
                }
            } else if (newTrack.trackType == NLETrackType.FILTER) {
                // Diffs the composer slots against the old track first, then reapplies
                // beauty-named filter slots.
                increaseTrackUpdate(oriTrack, newTrack)
            } else if (newTrack.trackType == NLETrackType.EFFECT) {
                newTrack.getSortedSlots()?.forEach {
                    // EFFECT tracks are added as global effects, which makes
                    // addOrUpdateTrackEffect force engine type 2.
                    addOrUpdateTrackEffect(it, currentMainTrackIndex, true)
                }
            } else if (newTrack.trackType == NLETrackType.EFFECT_STICKER) {
                newTrack.getSortedSlots()?.forEach {
                    // Each effect-sticker slot is switched on the recorder in sorted slot order.
                    addOrUpdateEffectSticker(null, it)
                }
            }
        }
        // 更新
        changeTracks.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_UPDATE
        }.forEach { nodeChange ->
            val newTrack = NLETrack.dynamicCast(nodeChange.newNode)
            val oriTrack = NLETrack.dynamicCast(nodeChange.oriNode)
            if (newTrack.trackType == NLETrackType.VIDEO) {
                if (newTrack.mainTrack) {
                    updateTrackRecSticker(oriTrack, newTrack)
                }
                newTrack.videoEffects?.forEach { videoEffect ->
                    addOrUpdateTrackEffect(videoEffect, currentMainTrackIndex)
                }
            } else if (newTrack.trackType == NLETrackType.EFFECT_STICKER) {
                // On update every slot is switched again, not only the changed ones. The old slot
                // is passed but addOrUpdateEffectSticker does not read it.
                newTrack.getSlots().forEach {
                    addOrUpdateEffectSticker(it, it)
                }
            } else if (newTrack.trackType == NLETrackType.FILTER) {
                increaseTrackUpdate(oriTrack, newTrack)
            }
        }
        return 1
    }

    /**
     * The composer diff runs first, so beauty-named NLESegmentFilter slots are set through
     * setFilterNew after the composer nodes change.
     */
    private fun increaseTrackUpdate(oriTrack: NLETrack, newTrack: NLETrack) {
        // 增加编辑状态下 特技、滤镜的参数更新
        increaseUpdateBeautyTrack(newTrack, oriTrack)
        increaseFilterTrack(newTrack)
    }

    /**
     * Acts only on FILTER tracks. Node paths of removed slots are removed and nodes of added slots
     * are appended; then updated slots are applied. One updated slot pushes each of its key/value
     * pairs with updateComposerNode. Two or more replace all the old slots' node paths in one
     * call, and the added slots' paths collected earlier go into that call as well, so nodes
     * appended above are listed again.
     */
    private fun increaseUpdateBeautyTrack(newTrack: NLETrack, oriTrack: NLETrack) {
        if (newTrack.trackType == NLETrackType.FILTER) {
            val changeInfos = NLEDiffUtils.diffNodes(newTrack.slots.toList(), oriTrack.slots.toList())
            val addSlots = changeInfos.filter {
                it.changeType == NodeChangeType.CHANGE_TYPE_ADD
            }
            val removeSlots = changeInfos.filter {
                it.changeType == NodeChangeType.CHANGE_TYPE_DELETE
            }
            val updateSlots = changeInfos.filter {
                it.changeType == NodeChangeType.CHANGE_TYPE_UPDATE
            }
            val addNodePaths = ArrayList<String>()
            val addTags = ArrayList<String>()
            val removedNodePaths = ArrayList<String>()
            val removedComposeSlots = removeSlots.map { NLETrackSlot.dynamicCast(it.oriNode) }
            // Removal runs before appending, so a node path that is both removed and added ends up
            // present.
            increaseComposeSlotDelete(removedComposeSlots, removedNodePaths)
            LogUtils.d("NLERecorder removedNodePaths size = ${removedNodePaths.size}")
            val addSlotsNew = addSlots.map { NLETrackSlot.dynamicCast(it.newNode) }
            increaseComposeSlotAdd(addSlotsNew, addNodePaths, addTags)
            LogUtils.d("NLERecorder addSlots size = ${addSlotsNew.size}")
            if (updateSlots.isEmpty()) {
                return
            }
            val updateSlotsPair = updateSlots.map {
                Pair(NLETrackSlot.dynamicCast(it.newNode), NLETrackSlot.dynamicCast(it.oriNode))
            }
            LogUtils.d("NLERecorder updateSlotsPair size = ${updateSlotsPair.size}")
            // Example: one edited slot whose pairs are (smooth, 0.6) and (white, 0.3) gives two
            // updateComposerNode calls on its resource file. The pairs come from first, the new
            // slot.
            if (updateSlotsPair.size == 1) {
                val oldComposeFilter = NLESegmentComposerFilter.dynamicCast(updateSlotsPair[0].first.mainSegment)
                oldComposeFilter?.effectNodeKeyValuePairs?.forEach {
                    veRecorder.updateComposerNode(
                        oldComposeFilter.effectSDKFilter.resourceFile,
                        it.first,
                        it.second
                    )
                }
            } else {
                // oriNodePaths gathers the old slots' paths. addNodePaths and addTags, which
                // already hold the added slots' entries, gain the new slots' paths and tags.
                val oriNodePaths = ArrayList<String>()
                updateSlotsPair.forEach {
                    val oldComposeFilter = NLESegmentComposerFilter.dynamicCast(it.second.mainSegment)
                    val newComposeFilter = NLESegmentComposerFilter.dynamicCast(it.first.mainSegment)
                    oriNodePaths.addAll(oldComposeFilter.nodePaths)
                    addNodePaths.addAll(newComposeFilter.nodePaths)
                    addTags.addAll(newComposeFilter.effectTags)
                }

                veRecorder.replaceComposerNodesWithTag(
                    oriNodePaths.toTypedArray(), oriNodePaths.size,
                    addNodePaths.toTypedArray(), addNodePaths.size, addTags.toTypedArray()
                )
            }
        }
    }

    /**
     * Builds recorder state from scratch for each track that has slots, in sortedTracks order.
     * Stickers, text templates and main-track effects use currentMainTrackIndex as it stands when
     * their track is reached, which is 0 after clear until a main video track has been processed.
     */
    private fun rebuild(currentStageModel: NLEModel) {
        currentStageModel.sortedTracks.toList().filter {
            it.slots.size > 0
        }.forEach { track ->
            LogUtils.d("rebuild track.trackType = ${track.trackType}")
            if (track.trackType == NLETrackType.VIDEO) {
                //判断主副轨
                if (track.mainTrack) {
                    addOrUpdateSlotForVideo(null, track)
                    track.videoEffects?.forEach { videoEffect ->
                        addOrUpdateTrackEffect(videoEffect, currentMainTrackIndex)
                    }
                } else {
                    track.getSlots().forEach { slot ->
                        addOrUpdateSlotSubVideo(null, slot, track)
                    }
                }
            } else if (track.trackType == NLETrackType.STICKER) {
                track.getSlots().forEach {
                    addOrUpdateSlotSticker(it, null)
                    addorUpdateSlotTextTemplate(null, it)
                }
            } else if (track.trackType == NLETrackType.FILTER) {
                // The first slot decides for the whole track. A composer segment sends every slot
                // to setComposerNodesWithTag, which replaces the recorder's composer node set;
                // otherwise the slots are handled as plain beauty filters.
                if (track.slots.size > 0) {
                    val composeFilter = NLESegmentComposerFilter.dynamicCast(track.slots[0].mainSegment)
                    if (composeFilter != null) {
                        val nodeSlots = track.getSlots().toList()
                        increaseComposeSlotAdd(nodeSlots, null, null, true)
                    } else {
                        increaseFilterTrack(track)
                    }
                }
            } else if (track.trackType == NLETrackType.EFFECT) {
                track.getSlots().forEach {
                    // Global effects here pass track index 0 rather than currentMainTrackIndex.
                    addOrUpdateTrackEffect(it, 0, true)
                }
            } else if (track.trackType == NLETrackType.EFFECT_STICKER) {
                track.getSlots().forEach {
                    addOrUpdateEffectSticker(null, it)
                }
            } else if (track.trackType == NLETrackType.AUDIO) {
                track.getSlots().forEach {
                    // Every audio slot is written to the one audio track, so with several slots
                    // the last one processed sets the params.
                    addorUpdateAudioSlot(null, it, null, track)
                }
            }
        }
    }

    /**
     * Turns an audio slot into the background audio track on type 1: trim comes from the segment's
     * clip range, the sequence range from the slot's times, with External priority and speed 1.0.
     * The first call adds the track and later calls update it. A blank path or a file that does
     * not exist removes the track instead. Slots whose segment is not audio are ignored.
     */
    private fun addorUpdateAudioSlot(
        oriSlot: NLETrackSlot?,
        newSlot: NLETrackSlot?,
        oriTrack: NLETrack?,
        track: NLETrack
    ) {
        val audioSegment = NLESegmentAudio.dynamicCast(newSlot?.mainSegment)
        if (audioSegment != null) {
            val bgAudioPath = audioSegment.avFile.resourceFile
            LogUtils.d("addorUpdateAudioSlot bgAudioPath = $bgAudioPath")
            if (bgAudioPath.isNotEmpty() && File(bgAudioPath).exists()) {
                val start = microsToMillis(audioSegment.timeClipStart)
                val end = microsToMillis(audioSegment.timeClipEnd)
                val tempBuilder = VETrackParams.Builder()
                tempBuilder.addTrimIn(start)
                    .addTrimOut(end)

                val seqIn = microsToMillis(newSlot!!.startTime)
                val seqOut = microsToMillis(newSlot.endTime)
                tempBuilder.addSeqIn(seqIn)
                    .addSeqOut(seqOut).setTrackPriority(VETrackParams.TrackPriority.External)
                    .addPath(bgAudioPath).addSpeed(1.0)
                val params = tempBuilder.build()
                if (curAudioTrackIndex == -1) {
                    curAudioTrackIndex = veRecorder.addTrack(1, params)
                } else {
                    veRecorder.updateTrack(1, curAudioTrackIndex, params)
                }
                // The addTrack result is only logged here; a value of 0 or below is logged as an
                // error.
                if (curAudioTrackIndex > 0) {
                    LogUtils.d(" curAudioTrackIndex = $curAudioTrackIndex")
                } else {
                    Log.e(TAG, "curAudioTrackIndex  audio track failed! $curAudioTrackIndex")
                }
                // BGM playback volume is set to 1.0 on every call that found the file.
                val volumeParam = VEVolumeParam()
                volumeParam.bgmPlayVolume = 1.0f
                veRecorder.setVolume(volumeParam)
            } else {
                if (curAudioTrackIndex != -1) {
                    //移除音频
                    veRecorder.removeTrack(1, curAudioTrackIndex)
                    curAudioTrackIndex = -1
                }
            }
        }

    }

    /**
     * Only slots whose filterName equals the beauty filter name are applied. Each goes through
     * setFilterNew with its resource path (empty when missing) and its intensity.
     */
    private fun increaseFilterTrack(track: NLETrack) {
        track.slots.forEach { slot ->
            val filterSegment = NLESegmentFilter.dynamicCast(slot.mainSegment)
            if (filterSegment.filterName == NLEFilterName.getBEAUTFY_FILTER()) {
                val resourceFile = filterSegment?.effectSDKFilter?.resourceFile ?: ""
                veRecorder.setFilterNew(resourceFile, filterSegment.intensity)
            }
        }
    }

    /**
     * Switches the recorder to the sticker's effect file with its tag and needReload false, using
     * a new random reqId on each call. Segments that are not effect stickers are skipped, and
     * oriSlot is not read.
     */
    private fun addOrUpdateEffectSticker(oriSlot: NLETrackSlot?, newSlot: NLETrackSlot) {
        val newEffectStickerSegment = NLESegmentEffectSticker.dynamicCast(newSlot.mainSegment)
        if (newEffectStickerSegment != null) {
            val param = VEEffectFilterParam()
            param.effectPath = newEffectStickerSegment.stickerResource.resourceFile
            param.reqId = random.nextInt()
            param.stickerTag = newEffectStickerSegment.stickerTag
            param.needReload = false
            veRecorder.switchEffect(param)
        }
    }

    /**
     * For a sub-track video, a camera-source segment is handed to addCameraSlot. Any other source
     * gets a new External-priority recorder track at the slot's layer. That track uses the cover
     * image when the avFile has a non-empty "cover" extra, and the file itself otherwise. Each
     * call adds a track and does not look up an existing one.
     */
    private fun addOrUpdateSlotSubVideo(oriSlot: NLETrackSlot?, newSlot: NLETrackSlot, newTrack: NLETrack) {
        val videoSegment = NLESegmentVideo.dynamicCast(newSlot.mainSegment)
        if (videoSegment != null) {
            val start = microsToMillis(newSlot.measuredStartTime)
            val end = microsToMillis(newSlot.measuredEndTime)
            if (videoSegment.avFile != null) {
                val sourceType = videoSegment.videoSourceType
                if (sourceType == VideoSourceType.CAMERA) {
                    addCameraSlot(newSlot, newTrack, oriSlot)
                } else {
                    val cover = videoSegment?.avFile?.getExtra("cover")
                    val filePath = videoSegment.avFile.resourceFile
                    val path = if (cover.isNullOrEmpty()) filePath else cover
                    val tempBuilder = VETrackParams.Builder()
                    tempBuilder.addSeqIn(start)
                    tempBuilder.addSeqOut(end)
                    tempBuilder.addPath(path)
                    tempBuilder.addSpeed(1.0)
                    tempBuilder.addTrimIn(microsToMillis(videoSegment.timeClipStart))
                    tempBuilder.addTrimOut(microsToMillis(videoSegment.timeClipEnd))
                    tempBuilder.setLayer(newSlot.layer)
                    tempBuilder.setTrackPriority(VETrackParams.TrackPriority.External)
                    val params = tempBuilder.build()
                    val trackIndex = veRecorder.addTrack(0, params)
                    LogUtils.d("subvideo add result = $trackIndex")
                    // The track uuid and the slot uuid are both mapped before updateVideoTrans,
                    // which reads the slot mapping with !! and would throw without it. On a track
                    // with several slots, the track uuid ends up mapped to the last slot's track.
                    indexMapper.setTrackIndex(newTrack.uuid, trackIndex)
                    indexMapper.setTrackIndexForSlot(newSlot.uuid, trackIndex)
                    updateVideoTrans(newSlot, newTrack)
                    // Per-slot effects go on this slot's own track and are keyed by effect uuid.
                    newSlot.videoEffects?.forEach { videoEffect ->
                        addOrUpdateSlotEffect(videoEffect, trackIndex)
                    }
                    //添加裁剪
                    addOrUpdateSlotCrop(newSlot)
                    addOrUpdateSlotFilter(newSlot, trackIndex)
                    addOrUpdateSlotMask(newSlot, trackIndex)
                    addOrUpdateSlotChroma(newSlot, newTrack)
                }
            }
        }
    }

    /**
     * Sends the slot's alpha, scale, rotation, translation, mirror flag, blend file and first
     * video animation as one transform filter over the slot's measured time range.
     */
    private fun updateVideoTrans(newSlot: NLETrackSlot, newTrack: NLETrack) {
        val start = microsToMillis(newSlot.measuredStartTime)
        val end = microsToMillis(newSlot.measuredEndTime)
        // The slot must already be mapped to a track; a missing mapping throws here.
        val trackIndex = indexMapper.getTrackIndexBySlot(newSlot.uuid)!!
        val videoSegment = NLESegmentVideo.dynamicCast(newSlot.mainSegment)
        if (videoSegment != null) {
            val param = VEVideoTransformFilterParam()
            param.alpha = videoSegment.alpha
            param.scaleFactor = newSlot.scale
            // Negative rotations are shifted by 360, so -90 becomes 270, while 400 stays 400.
            param.degree = if (newSlot.rotation < 0) newSlot.rotation + 360 else newSlot.rotation
            param.transX = newSlot.transformX
            param.transY = newSlot.transformY
            param.mirror = if (newSlot.mirror_X) 1 else 0

            val blendFile = videoSegment.blendFile
            if (blendFile != null) {
                param.blendModePath = blendFile.resourceFile
            }

            val videoAnims = newSlot.videoAnims
            if (videoAnims != null && videoAnims.size > 0) {
                //目前只用了VideoAnims的第一个
                param.animPath = videoAnims[0]?.segment?.effectSDKVideoAnimation?.resourceFile ?: ""
                param.animStartTime = videoAnims[0]?.let { microsToMillis(it.startTime) } ?: 0
                param.animEndTime = videoAnims[0]?.let { microsToMillis(it.endTime) } ?: 0

                // The transform type is changed only when an animation is present; otherwise the
                // param keeps its default type.
                param.transformType = VEVideoTransformFilterParam.paramType.UPDATE_VIDEO_ANIMATION_AND_ANIMATION.ordinal
            }
            // Main-track slots look up the "canvas blend" entry that setCanvas stores, so when
            // setCanvas ran first, the transform values update that filter. Sub-track slots look
            // up "transform". A newly added filter is stored under "transform" in both cases.
            val index = if (newTrack.mainTrack) {
                indexMapper.getTrackFilterIndex(newSlot.uuid, trackIndex, "canvas blend")
            } else {
                indexMapper.getTrackFilterIndex(newSlot.uuid, trackIndex, "transform")
            }
            if (index != null) {
                veRecorder.getEffect().updateTrackFilterParam(index, param)
                veRecorder.getEffect().updateTrackFilterTime(index, start, end)
            } else {
                val filterIndex = veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
                // Only positive filter indices are recorded. For 0 or less nothing is stored, and
                // the next call adds a filter again.
                if (filterIndex > 0) {
                    indexMapper.setTrackFilterIndex(newSlot.uuid, trackIndex, filterIndex, "transform")
                }
            }
        }
    }

    private fun updateTrackRecSticker(oriTrack: NLETrack, newTrack: NLETrack) {
        val changeInfos = NLEDiffUtils.diffNodes(newTrack.slots.toList(), oriTrack.slots.toList())
        val sortedChangeInfos = changeInfos.sortedBy { it.changeType }
        val deleteSlots = sortedChangeInfos.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_DELETE
        }

        deleteSlots.forEach {
        }
        sortedChangeInfos.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_ADD
        }.forEach {
            NLETrackSlot.dynamicCast(it.newNode)
        }
        sortedChangeInfos.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_UPDATE
        }.forEach {
            NLETrackSlot.dynamicCast(it.newNode)
            NLETrackSlot.dynamicCast(it.oriNode)
        }
    }


    /**
     * If any slot of the main track comes from the camera, only the first such slot is applied,
     * through addCameraSlot on recorder track 0, and no other slot of the track is added.
     * Otherwise every slot is packed into one HOST-priority track by buildVideoParams. The index
     * of that track becomes currentMainTrackIndex before the per-slot filters are attached.
     */
    private fun addOrUpdateSlotForVideo(oriTrack: NLETrack?, newTrack: NLETrack) {
        val cameraSlot = findCameraSlot(newTrack)
        if (cameraSlot != null) {
            addCameraSlot(cameraSlot, newTrack)
        } else {
            val tempBuilder = VETrackParams.Builder()
            newTrack.getSortedSlots()!!.forEach {
                if (it != null) {
                    buildVideoParams(it, tempBuilder)
                }
            }
            val params = tempBuilder.build()
            val trackIndex = veRecorder.addTrack(0, params)
            currentMainTrackIndex = trackIndex
            indexMapper.setTrackIndex(newTrack.uuid, currentMainTrackIndex)
            // Each slot is first mapped to the shared main track. The canvas is then set before
            // the transform, so updateVideoTrans finds the canvas entry. Crop, filter, mask and
            // chroma follow.
            newTrack.getSortedSlots()!!.forEach {
                indexMapper.setTrackIndexForSlot(it.uuid, currentMainTrackIndex)
                //添加画布
                setCanvas(newTrack, it)
                updateVideoTrans(it, newTrack)
                //添加裁剪
                addOrUpdateSlotCrop(it)
                //添加滤镜
                addOrUpdateSlotFilter(it, currentMainTrackIndex)
                //添加mask 抠图
                addOrUpdateSlotMask(it, currentMainTrackIndex)
                //色度抠图
                addOrUpdateSlotChroma(it, newTrack)
            }
        }
    }

    /**
     * Adds one slot's timing and source to the shared builder: the sequence range from measured
     * times, the trim from the segment's clip range, the cover image if present, layer 0 and HOST
     * priority. Slots without a video segment or avFile add nothing.
     */
    private fun buildVideoParams(newSlot: NLETrackSlot, tempBuilder: VETrackParams.Builder) {
        val videoSegment = NLESegmentVideo.dynamicCast(newSlot.mainSegment)
        if (videoSegment != null && videoSegment.avFile != null) {
            val start = microsToMillis(newSlot.measuredStartTime)
            val end = microsToMillis(newSlot.measuredEndTime)
            val cover = videoSegment.avFile?.getExtra("cover")
            val path = videoSegment.avFile.resourceFile
            val coverPath = if (cover.isNullOrEmpty()) path else cover
            tempBuilder.addSeqIn(start)
                .addSeqOut(end).addPath(coverPath)
                .addSpeed(1.0)
                .addTrimIn(microsToMillis(videoSegment.timeClipStart))
                .addTrimOut(microsToMillis(videoSegment.timeClipEnd))
                .setLayer(0)
                .setTrackPriority(VETrackParams.TrackPriority.HOST)
        }
    }

    /**
     * Returns the first slot in sorted order whose video segment has CAMERA as its source. Returns
     * null for non-video tracks or when no slot matches.
     */
    private fun findCameraSlot(videoTrack: NLETrack): NLETrackSlot? {
        if (videoTrack.trackType == NLETrackType.VIDEO) {
            videoTrack.getSortedSlots()?.forEach {
                val videoSegment = NLESegmentVideo.dynamicCast(it.mainSegment)
                if (videoSegment != null && videoSegment.videoSourceType == VideoSourceType.CAMERA) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * 添加滤镜
     */
    private fun addOrUpdateSlotFilter(newSlot: NLETrackSlot, trackIndex: Int = 0) {
        val start = microsToMillis(newSlot.measuredStartTime)
        val end = microsToMillis(newSlot.measuredEndTime)
        // Each NLESegmentFilter becomes a filter ordered by the slot's layer, with its intensity
        // in a small JSON: intensity 0.8 gives {"intensity": 0.8 }. Lookup and storage use the
        // slot uuid and the track index with no tag. The default trackIndex of 0 is the one
        // addCameraSlot relies on.
        newSlot.filters?.forEach { nleFilter ->
            val filterSegment = NLESegmentFilter.dynamicCast(nleFilter.segment)
            if (filterSegment == null) {
                return@forEach
            }
            val effectFilePath = filterSegment?.effectSDKFilter?.resourceFile ?: ""
            val param = VEAmazingFilterParam()
            param.order = newSlot.layer
            param.path = effectFilePath
            param.filterDurationType = 0
            val filterAbility = "{\"intensity\": ${filterSegment.intensity} }"
            param.param = filterAbility
            val itemIndex = indexMapper.getTrackFilterIndex(newSlot.uuid, trackIndex)
            if (itemIndex != null) {
                veRecorder.getEffect().updateTrackFilterParam(itemIndex, param)
                veRecorder.getEffect().updateTrackFilterTime(itemIndex, start, end)
            } else {
                val filterIndex = veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
                if (filterIndex > 0) {
                    indexMapper.setTrackFilterIndex(newSlot.uuid, trackIndex, filterIndex)
                }
            }
        }
    }

    /**
     * 添加色度抠图
     */
    private fun addOrUpdateSlotChroma(newSlot: NLETrackSlot, newTrack: NLETrack) {
        // Each chroma channel becomes a filter whose JSON carries the color converted with
        // NLEStyText.ARGB2RGBA, plus the intensity and the shadow, ordered by the channel's
        // transformZ. Every call adds filters without looking up or recording an entry in the
        // mapper. The slot's track must already be mapped.
        newSlot.chromaChannels?.forEach { nleTrackChroma ->
            val nleSegmentChroma = NLESegmentChromaChannel.dynamicCast(nleTrackChroma.segment) ?: return@forEach
            val effectFilePath = nleSegmentChroma.effectSDKChroma.resourceFile ?: return@forEach
            val itemPath = newSlot.uuid
            val param = VEAmazingFilterParam()
            val newAbility = "{\"color\":${NLEStyText.ARGB2RGBA(nleSegmentChroma.color)},\"intensity\":" +
                    "${nleSegmentChroma.intensity},\"shadow\":${nleSegmentChroma.shadow}}"
            param.path = effectFilePath
            param.param = newAbility
            param.order = nleTrackChroma.transformZ
            param.filterDurationType = 1
            val trackIndex = indexMapper.getTrackIndexBySlot(newSlot.uuid)!!
            val start = microsToMillis(newSlot.measuredStartTime)
            val end = microsToMillis(newSlot.measuredEndTime)
            veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
        }
    }

    /**
     * 添加mask 抠图
     */
    private fun addOrUpdateSlotMask(newSlot: NLETrackSlot, trackIndex: Int = 0) {
        val start = microsToMillis(newSlot.measuredStartTime)
        val end = microsToMillis(newSlot.measuredEndTime)
        // Each mask segment becomes a filter with its JSON from toEffectJson(newSlot), ordered by
        // the mask's layer. Entries are keyed by the mask uuid, so several masks on one slot keep
        // separate filters.
        newSlot.masks?.forEach { nleMask ->
            val maskSegment = NLESegmentMask.dynamicCast(nleMask.segment) ?: return@forEach
            val effectFilePath = maskSegment.effectSDKMask?.resourceFile ?: ""
            val param = VEAmazingFilterParam()
            param.path = effectFilePath
            param.param = maskSegment.toEffectJson(newSlot)
            param.order = nleMask.layer
            param.filterDurationType = 0
            val itemPath = indexMapper.getTrackFilterIndex(nleMask.uuid, trackIndex)
            if (itemPath != null) {
                veRecorder.getEffect().updateTrackFilterParam(itemPath, param)
                veRecorder.getEffect().updateTrackFilterTime(itemPath, start, end)
            } else {
                val filterIndex = veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
                if (filterIndex > 0) {
                    indexMapper.setTrackFilterIndex(nleMask.uuid, trackIndex, filterIndex)
                }
            }
        }
    }

    /**
     * Places a camera slot on recorder track 0 with updateTrack instead of adding a track.
     * Main-track slots get layer 0 and HOST priority; other slots get their own layer and External
     * priority. Both uuids map to 0, and the canvas is set only for main-track slots. Transform,
     * filter, mask and crop then follow on track 0, which clear does not remove.
     */
    private fun addCameraSlot(newSlot: NLETrackSlot, newTrack: NLETrack, oriSlot: NLETrackSlot? = null) {
        val start: Int = microsToMillis(newSlot.measuredStartTime)
        val end: Int = microsToMillis(newSlot.measuredEndTime)
        val isMainTrack: Boolean = newTrack.mainTrack
        val videoSegment = NLESegmentVideo.dynamicCast(newSlot.mainSegment)
        // Without a video segment the clip range falls back to the slot's own range, so the trim
        // length equals the slot length. A slot of 500..2500 ms gives trimOut 2000 and seqOut
        // 2500.
        val timeClipStart = if (videoSegment == null) {
            start
        } else {
            microsToMillis(
                videoSegment.timeClipStart
            )
        }
        val timeClipEnd = if (videoSegment == null) {
            end
        } else {
            microsToMillis(
                videoSegment.timeClipEnd
            )
        }
        LogUtils.d(
            "addCameraSlot end = " + end + ", timeClipEnd = " + timeClipEnd
        )

        val layer = if (isMainTrack) 0 else newSlot.layer

        val tempBuilder = VETrackParams.Builder()
        // trimOut gets the clip length, timeClipEnd - timeClipStart, and trim starts at 0; seqOut
        // is start plus that length. A clip of 1000..4000 ms gives trimOut 3000.
        tempBuilder.addSeqIn(start)
            .addSeqOut(start + timeClipEnd - timeClipStart).addSpeed(1.0)
            .addTrimIn(0)
            .addTrimOut(timeClipEnd - timeClipStart).setLayer(layer).setTrackPriority(
                if (isMainTrack) {
                    VETrackParams.TrackPriority.HOST
                } else {
                    VETrackParams.TrackPriority.External
                }
            )
        val params: VETrackParams = tempBuilder.build()
        veRecorder.updateTrack(0, 0, params)
        if (isMainTrack) {
            currentMainTrackIndex = 0
        }
        indexMapper.setTrackIndex(newTrack.uuid, 0)
        indexMapper.setTrackIndexForSlot(newSlot.uuid, 0)
        if (isMainTrack) {
            //添加画布
            setCanvas(newTrack, newSlot)
        }
        updateVideoTrans(newSlot, newTrack)
        addOrUpdateSlotFilter(newSlot)
        addOrUpdateSlotMask(newSlot, 0)
        addOrUpdateSlotCrop(newSlot)
    }

    //添加画布
    private fun setCanvas(newTrack: NLETrack, newSlot: NLETrackSlot) {
        val start = microsToMillis(newSlot.measuredStartTime)
        val end = microsToMillis(newSlot.measuredEndTime)
        // The ratio comes from dataSource itself, not from the stage's canvasRatio, so dataSource
        // must be set. Height is width divided by ratio: 720 / 0.5625 gives 1280.
        val dataSourceCanvasRatio = dataSource?.canvasRatio!!
        val videoSegment = NLESegmentVideo.dynamicCast(newSlot.mainSegment)
        val param = VECanvasFilterParam()
        val trackIndex = indexMapper.getTrackIndexBySlot(newSlot.uuid)!!
        param.filterName = "canvas wrap"
        param.width = canvasWidth
        param.height = (canvasWidth / dataSourceCanvasRatio).toInt()
        // Canvas types not listed here leave sourceType and the colors at the param's defaults.
        // Colors are narrowed with toInt().
        when (videoSegment.canvasStyle.type) {
            NLECanvasType.COLOR -> {
                param.sourceType = VECanvasFilterParam.SourceType.COLOR.ordinal
                param.color = videoSegment.canvasStyle.color.toInt()
            }
            NLECanvasType.GRADIENT_COLOR -> {
                param.sourceType = VECanvasFilterParam.SourceType.GRADIENT_COLOR.ordinal
                param.gradientTopColor = videoSegment.canvasStyle.startColor.toInt()
                param.gradientBottomColor = videoSegment.canvasStyle.endColor.toInt()
            }
            NLECanvasType.IMAGE -> {
                param.sourceType = VECanvasFilterParam.SourceType.IMAGE.ordinal
                param.imagePath = videoSegment.canvasStyle.image.resourceFile
            }
            NLECanvasType.VIDEO_FRAME -> {
                param.sourceType = VECanvasFilterParam.SourceType.VIDEOFRAME.ordinal
                param.radius = videoSegment.canvasStyle.blurRadius.toInt()
            }
            else -> {}
        }
        // Stored under "canvas blend", the same tag that updateVideoTrans looks up for main-track
        // slots.
        val filterIndex = indexMapper.getTrackFilterIndex(newSlot.uuid, trackIndex, "canvas blend")
        if (filterIndex != null) {
            veRecorder.getEffect().updateTrackFilterParam(filterIndex, param)
            veRecorder.getEffect().updateTrackFilterTime(filterIndex, start, end)
        } else {
            val filterIndex = veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
            if (filterIndex > 0) {
                LogUtils.d("setCanvas filterIndex = $filterIndex")
                indexMapper.setTrackFilterIndex(newSlot.uuid, trackIndex, filterIndex, "canvas blend")
            }
        }
    }

    /**
     * Adds or updates a crop filter only when the slot's video segment has a crop. The eight
     * floats are four x,y pairs in this order: (xLeft, yUpper), (xRightUpper, yRightUpper),
     * (xLeftLower, yLeftLower), (xRight, yLower). Entries use the "crop" tag, and the slot's track
     * must already be mapped.
     */
    private fun addOrUpdateSlotCrop(newSlot: NLETrackSlot) {
        val trackIndex = indexMapper.getTrackIndexBySlot(newSlot.uuid)!!
        val start = microsToMillis(newSlot.measuredStartTime)
        val end = microsToMillis(newSlot.measuredEndTime)
        val videoSegment = NLESegmentVideo.dynamicCast(newSlot.mainSegment)
        if (videoSegment != null) {
            val crop = videoSegment.crop
            if (crop != null) {
                val param = VEVideoCropFilterParam()
                val floatArray = FloatArray(8)
                floatArray[0] = (crop.xLeft).toFloat()
                floatArray[1] = (crop.yUpper).toFloat()
                floatArray[2] = (crop.xRightUpper).toFloat()
                floatArray[3] = (crop.yRightUpper).toFloat()
                floatArray[4] = (crop.xLeftLower).toFloat()
                floatArray[5] = (crop.yLeftLower).toFloat()
                floatArray[6] = (crop.xRight).toFloat()
                floatArray[7] = (crop.yLower).toFloat()
                param.cropNodesCoord = floatArray
                val filterIndex = indexMapper.getTrackFilterIndex(newSlot.uuid, trackIndex, "crop")
                if (filterIndex != null) {
                    veRecorder.getEffect().updateTrackFilterParam(filterIndex, param)
                    veRecorder.getEffect().updateTrackFilterTime(filterIndex, start, end)
                } else {
                    val filterIndex = veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
                    if (filterIndex > 0) {
                        indexMapper.setTrackFilterIndex(newSlot.uuid, trackIndex, filterIndex, "crop")
                    }
                }
            }
        }
    }

    private fun increaseSlotFilterChange(oriSlot: NLETrackSlot?, newSlot: NLETrackSlot?) {
        if (newSlot == null) {
            return
        }
        if (oriSlot == null) {
            updateRecSlotFilter(newSlot.filters.toList())
            return
        }
        val changeInfos = NLEDiffUtils.diffNodes(newSlot.filters.toList(), oriSlot.filters.toList())
        val sortedChangeInfos = changeInfos.sortedBy { it.changeType }
        val removedFilters = sortedChangeInfos.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_DELETE
        }.map { NLEFilter.dynamicCast(it.newNode) }
        val addedFilters = sortedChangeInfos.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_ADD
        }.map { NLEFilter.dynamicCast(it.newNode) }

        val updatedFilters: List<Pair<NLEFilter, NLEFilter>> = sortedChangeInfos.filter {
            it.changeType == NodeChangeType.CHANGE_TYPE_UPDATE
        }.map {
            Pair(NLEFilter.dynamicCast(it.newNode), NLEFilter.dynamicCast(it.oriNode))
        }
        updateRecSlotFilter(addedFilters, updatedFilters, removedFilters)
    }

    private fun updateRecSlotFilter(
        addedFilters: List<NLEFilter?>? = null,
        updatedFilters: List<Pair<NLEFilter, NLEFilter>>? = null,
        removedFilters: List<NLEFilter>? = null
    ) {
        addedFilters?.forEach {
            val filterSegment = NLESegmentFilter.dynamicCast(it?.segment)
            if (filterSegment != null) {
                //添加滤镜
                val filePath = filterSegment?.effectSDKFilter?.resourceFile ?: ""

                veRecorder.setFilterNew(filePath, filterSegment?.intensity ?: 0.0f)
            }
        }
        updatedFilters?.forEach {
            val filterSegment = NLESegmentFilter.dynamicCast(it.first.segment)
            if (filterSegment != null) {
                val filePath = filterSegment?.effectSDKFilter?.resourceFile ?: ""

                veRecorder.setFilterNew(filePath, filterSegment?.intensity ?: 0.0f)
            }
        }
        removedFilters?.forEach {
            val filterSegment = NLESegmentFilter.dynamicCast(it.segment)
            if (filterSegment != null) {
                veRecorder.setFilterNew("", filterSegment?.intensity ?: 0.0f)
            }
        }
    }

    /**
     * Collects the node paths of every removed composer slot into the caller's list and removes
     * them from the recorder in one call. Slots without a composer segment are skipped, and an
     * empty list makes no call.
     */
    private fun increaseComposeSlotDelete(
        removedFilters: List<NLETrackSlot>?,
        removedNodePaths: ArrayList<String>
    ) {
        removedFilters?.forEach {
            val composeFilter = NLESegmentComposerFilter.dynamicCast(it.mainSegment) ?: return@forEach
            removedNodePaths.addAll(composeFilter.nodePaths)
        }
        if (removedNodePaths.isNotEmpty()) {
            veRecorder.removeComposerNodes(removedNodePaths.toTypedArray(), removedNodePaths.size)
        }
    }

    /**
     * Builds one node string per composer slot: the resource file followed by ":key:value" for
     * each pair, so a resource r with (smooth, 0.6) gives "r:smooth:0.6". With isFilterTrack, the
     * set call replaces the recorder's composer nodes, as rebuild needs; otherwise the nodes are
     * appended. The built paths and tags are then added to the caller's lists when those are
     * given.
     */
    private fun increaseComposeSlotAdd(
        addedFilters: List<NLETrackSlot>?,
        addedNodePaths: ArrayList<String>? = null,
        tags: ArrayList<String>? = null,
        isFilterTrack: Boolean = false
    ) {
        val newNodePaths = ArrayList<String>()
        val newTags = ArrayList<String>()
        addedFilters?.forEach {
            val composeFilter = NLESegmentComposerFilter.dynamicCast(it.mainSegment) ?: return@forEach
            var node = composeFilter.effectSDKFilter.resourceFile
            composeFilter.effectNodeKeyValuePairs.forEach { pair ->
                node += ":" + pair.first + ":" + pair.second
            }
            newNodePaths.add(node)
            newTags.addAll(composeFilter.effectTags)
        }
        if (newNodePaths.isNotEmpty()) {
            if (isFilterTrack) {
                veRecorder.setComposerNodesWithTag(newNodePaths.toTypedArray(), newNodePaths.size, newTags.toTypedArray())
            } else {
                veRecorder.appendComposerNodesWithTag(newNodePaths.toTypedArray(), newNodePaths.size, newTags.toTypedArray())
            }
        }
        addedNodePaths?.addAll(newNodePaths)
        tags?.addAll(newTags)
    }

    /**
     * Works out the resource for a sticker slot from its segment kind, where a later matching cast
     * overrides an earlier one: image file, info sticker file, text JSON, then emoji code. A blank
     * result ends the call. The filter sits on currentMainTrackIndex and is keyed by the slot uuid
     * without a tag.
     */
    private fun addOrUpdateSlotSticker(slot: NLETrackSlot, oriSlot: NLETrackSlot?) {
        LogUtils.d("addOrUpdateSlotSticker")
        val stickerSegment = NLESegmentSticker.dynamicCast(slot.mainSegment)
        var resPath: String? = null
        var strParam: Array<String>? = null

        val imageSegment = NLESegmentImageSticker.dynamicCast(slot.mainSegment)
        resPath = imageSegment?.imageFile?.resourceFile

        val infoSegment = NLESegmentInfoSticker.dynamicCast(slot.mainSegment)
        if (infoSegment != null) {
            resPath = infoSegment.effectSDKFile?.resourceFile
        }

        val textSegment = NLESegmentTextSticker.dynamicCast(slot.mainSegment)
        if (textSegment != null) {
            // Text stickers send their JSON as resPath together with a marker parameter. A null
            // JSON ends the call, and fontPath is replaced by the absolute path when
            // getAbsoluteFontPath returns one.
            val textJson = textSegment.toEffectJson() ?: return
            strParam = arrayOf("lv_new_text")
            try {
                val textObject = JSONObject(textJson)
                val fontPath = textObject["fontPath"] as String
                val absoluteFontPath = NLEFileUtil.getAbsoluteFontPath(fontPath)
                if (absoluteFontPath != null) {
                    textObject.put("fontPath", absoluteFontPath)
                }
                resPath = textObject.toString()
            } catch (e: JSONException) {
                // 解析失败则保持 resPath 不变
            }
        }
        val emojiSegment = NLESegmentEmojiSticker.dynamicCast(slot.mainSegment)
        if (emojiSegment != null) {
            resPath = emojiSegment.getutf8Code()
        }
        if (resPath.isNullOrBlank()) {
            return
        }
        val trackIndex = currentMainTrackIndex
        // Times here come from startTime and endTime, not from the measured times used for text
        // templates.
        val start = microsToMillis(slot.startTime)
        val end = microsToMillis(slot.endTime)
        val param = VEInfoStickerFilterParam()
        param.offsetX = toVeX(slot.transformX)
        param.offsetY = toVeY(slot.transformY)
        // Rotation is negated here, whereas addorUpdateSlotTextTemplate passes it unchanged.
        param.degree = -slot.rotation
        param.startTime = start
        param.endTime = end
        // Scale is relative to the old slot: 1.5 over an old 1.2 gives 1.25. With no old slot the
        // divisor is 1.
        val ori = oriSlot?.scale ?: 1.0f
        param.scale = slot.scale / ori
        param.alpha = stickerSegment.alpha
        param.layer = slot.layer
        param.flipX = slot.mirror_X
        param.flipY = slot.mirror_Y
        // Animation params are attached only when an in or out animation exists; missing paths
        // become "" and missing durations become 0.
        if (stickerSegment.animation?.inAnim != null || stickerSegment.animation?.outAnim != null) {
            val stickerAnimationParam = VEInfoStickerFilterParam.VEStickerAnimationParam()
            stickerAnimationParam.inPath = stickerSegment.animation?.inAnim?.resourceFile ?: ""
            stickerAnimationParam.inDuration = stickerSegment.animation?.let { microsToMillis(it.inDuration) } ?: 0
            stickerAnimationParam.outPath = stickerSegment.animation?.outAnim?.resourceFile ?: ""
            stickerAnimationParam.outDuration = stickerSegment.animation?.let { microsToMillis(it.outDuration) } ?: 0
            stickerAnimationParam.loop = stickerSegment.animation?.loop ?: false
            param.animationParam = stickerAnimationParam
        }
        param.resPath = resPath
        param.param = strParam
        val filterIndex = indexMapper.getTrackFilterIndex(slot.uuid, trackIndex)
        if (filterIndex != null) {
            LogUtils.d("addOrUpdateSlotSticker  updateTrackFilterParam")
            veRecorder.getEffect().updateTrackFilterParam(filterIndex, param)
            veRecorder.getEffect().updateTrackFilterTime(filterIndex, start, end)
        } else {
            LogUtils.d("addOrUpdateSlotSticker  addTrackFilter")
            val filterIndex = veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
            LogUtils.d("addOrUpdateSlotSticker  filterIndex = $filterIndex")
            if (filterIndex > 0) {
                indexMapper.setTrackFilterIndex(slot.uuid, trackIndex, filterIndex)
            }
        }

    }

    /**
     * Sets a text template on the main track. param carries a marker and a JSON of font
     * dependencies, and templateParam carries a JSON built from the slot. Alpha falls back to the
     * param's default when the segment does not cast to a sticker. Entries are keyed by slot uuid
     * on currentMainTrackIndex.
     */
    private fun addorUpdateSlotTextTemplate(oriSlot: NLETrackSlot?, newSlot: NLETrackSlot) {
        val trackIndex = currentMainTrackIndex
        val templateSegment = NLESegmentTextTemplate.dynamicCast(newSlot.mainSegment)
        if (templateSegment != null) {
            val start = microsToMillis(newSlot.measuredStartTime)
            val end = microsToMillis(newSlot.measuredEndTime)
            val param = VEInfoStickerFilterParam()
            param.offsetX = toVeX(newSlot.transformX)
            param.offsetY = toVeY(newSlot.transformY)
            param.degree = newSlot.rotation
            param.startTime = start
            param.endTime = end
            param.scale = newSlot.scale
            param.alpha = NLESegmentSticker.dynamicCast(newSlot.mainSegment)?.alpha ?: param.alpha
            param.layer = newSlot.layer
            param.flipX = newSlot.mirror_X
            param.flipY = newSlot.mirror_Y
            param.resPath = templateSegment.effectSDKFile.resourceFile
            val depend = getTextTemplateDependResParamJson(templateSegment)
            param.param = arrayOf("lv_info_sticker_template", depend)
            param.templateParam = getTextTemplateParamJson(newSlot, templateSegment)
            val filterIndex = indexMapper.getTrackFilterIndex(newSlot.uuid, trackIndex)
            if (filterIndex != null) {
                veRecorder.getEffect().updateTrackFilterParam(filterIndex, param)
                veRecorder.getEffect().updateTrackFilterTime(filterIndex, start, end)
            } else {
                val filterIndex = veRecorder.getEffect().addTrackFilter(0, trackIndex, param, start, end)
                if (filterIndex > 0) {
                    indexMapper.setTrackFilterIndex(newSlot.uuid, trackIndex, filterIndex)
                }
            }
        }
    }

    /**
     * Produces {"depend_resource_list":[{"resource_id":…, "path":…}, …]} with one entry per font;
     * with no fonts the list is empty.
     */
    private fun getTextTemplateDependResParamJson(segmentTextTemplate: NLESegmentTextTemplate): String {
        val depResArray = JSONArray()
        segmentTextTemplate.fonts.forEach {
            val depRes = JSONObject()
            depRes.put("resource_id", it.resourceId)
            depRes.put("path", it.resourceFile)
            depResArray.put(depRes)
        }
        val depResDict = JSONObject()
        depResDict.put("depend_resource_list", depResArray)
        return depResDict.toString()
    }

    /**
     * Builds the template JSON. duration and start_time go through microsToSeconds, position is
     * [transformX, transformY], and rotation is copied. scale is repeated for both axes, so 1.2
     * gives [1.2, 1.2]. text_list holds the index and value of each text clip.
     */
    private fun getTextTemplateParamJson(slot: NLETrackSlot, templateSegment: NLESegmentTextTemplate): String {
        val textListJsonArray = JSONArray()
        templateSegment.textClips.forEach {
            val textClip = JSONObject()
            textClip.put("index", it.index)
            textClip.put("value", it.content)
            textListJsonArray.put(textClip)
        }
        val jsonObject = JSONObject()
        jsonObject.put("duration", microsToSeconds(slot.duration))
        val positionArray = JSONArray()
        positionArray.put(slot.transformX)
        positionArray.put(slot.transformY)
        jsonObject.put("position", positionArray)
        jsonObject.put("rotation", slot.rotation)
        val scaleArray = JSONArray()
        scaleArray.put(slot.scale)
        scaleArray.put(slot.scale)
        jsonObject.put("scale", scaleArray)
        jsonObject.put("start_time", microsToSeconds(slot.startTime))
        jsonObject.put("text_list", textListJsonArray)
        return jsonObject.toString()
    }

    /**
     * 添加video的 特技
     */
    private fun addOrUpdateSlotEffect(
        videoEffect: NLEVideoEffect,
        trackIndex: Int
    ) {
        val nleSegmentEffect = NLESegmentEffect.dynamicCast(videoEffect.segment)
        if (nleSegmentEffect != null) {
            val param = VEAmazingFilterParam()
            val effectFilePath = nleSegmentEffect?.effectSDKEffect?.resourceFile
            param.path = effectFilePath
            // applyTargetType 2 is kept and any other value becomes 0, so 1 gives 0.
            val videoEffectType = nleSegmentEffect?.applyTargetType.let { if (it != 2) 0 else 2 }
            param.amazingEngineType = videoEffectType
            param.filterDurationType = 0
            // Intensity is fixed at 1.0, which gives the string {"intensity": 1.0 }.
            val filterAbility = "{\"intensity\": ${1.0} }"
            param.param = filterAbility
            param.order = videoEffect.transformZ
            // Keyed by effect uuid and track index with no tag. An update also moves the filter to
            // the effect's start and end times.
            val filterIndex = indexMapper.getTrackFilterIndex(videoEffect.uuid, trackIndex)
            if (filterIndex != null) {
                veRecorder.getEffect().updateTrackFilterParam(filterIndex, param)
                val start = microsToMillis(videoEffect.startTime)
                val end = microsToMillis(videoEffect.endTime)
                veRecorder.getEffect().updateTrackFilterTime(filterIndex, start, end)
            } else {
                val index = veRecorder.getEffect().addTrackFilter(
                    0,
                    trackIndex, param,
                    microsToMillis(videoEffect.startTime),
                    microsToMillis(videoEffect.endTime)
                )
                if (index > 0) {
                    indexMapper.setTrackFilterIndex(videoEffect.uuid, trackIndex, index)
                }
            }
        }
    }

    /**
     * 添加画面特效
     */
    private fun addOrUpdateTrackEffect(
        effectSlot: NLETrackSlot,
        trackIndex: Int,
        isGlobalEffect: Boolean = false
    ) {
        LogUtils.d("addOrUpdateTrackEffect")
        val nleSegmentEffect = NLESegmentEffect.dynamicCast(effectSlot.mainSegment)
        if (nleSegmentEffect != null) {
            val param = VEAmazingFilterParam()
            val effectFilePath = nleSegmentEffect.effectSDKEffect.resourceFile
            param.path = effectFilePath
            val videoEffectType = nleSegmentEffect.applyTargetType.let {
                if (it != 2) 0 else 2
            }
            param.amazingEngineType = videoEffectType
            param.filterDurationType = 0
            val filterAbility = "{\"intensity\": ${1.0} }"
            param.param = filterAbility
            param.order = effectSlot.transformZ
            // A global effect forces engine type 2, whatever applyTargetType gave.
            var currentTrackIndex = trackIndex
            if (isGlobalEffect) {
                param.amazingEngineType = 2
                currentTrackIndex = -1
            }
            // Entries use the "video_effect" tag, separate from the untagged entries of
            // addOrUpdateSlotEffect.
            val filterIndex = indexMapper.getTrackFilterIndex(effectSlot.uuid, currentTrackIndex, "video_effect")
            if (filterIndex != null) {
                veRecorder.getEffect().updateTrackFilterParam(filterIndex, param)
                val start = microsToMillis(effectSlot.startTime)
                val end = microsToMillis(effectSlot.endTime)
                veRecorder.getEffect().updateTrackFilterTime(filterIndex, start, end)
            } else {
                val index = veRecorder.getEffect().addTrackFilter(
                    0,
                    trackIndex,
                    param,
                    microsToMillis(effectSlot.startTime),
                    microsToMillis(effectSlot.endTime)
                )
                LogUtils.d("addOrUpdateTrackEffect filterIndex = $index")
                if (index > 0) {
                    indexMapper.setTrackFilterIndex(effectSlot.uuid, trackIndex, index, "video_effect")
                }
            }
        }
    }

    /**
     * 删除 effect 上的效果
     */
    private fun deleteTrackEffect(trackIndex: Int, nodeChange: NodeChangeInfo) {
        val filterIndex = indexMapper.getTrackFilterIndex(nodeChange.oriNode.uuid, trackIndex)
        if (filterIndex != null) {
            veRecorder.getEffect().removeTrackFilter(filterIndex)
        }
    }

    /**
     * Adds the stage's videoPath as a track on type 0, sequenced from 0 to the stage's end time
     * (ignoring FILTER and EFFECT_STICKER tracks) and trimmed from the "offset" extra onward.
     * Example, after conversion: offset 1000 and end 5000 give trim 1000..6000 and sequence
     * 0..5000. Without a videoPath no track is added.
     */
    private fun addOrUpdateSmallWindowTrack(currentStageModel: NLEModel) {
        val path = currentStageModel.videoPath
        if (path.isNullOrEmpty()) {
            return
        }
        // The offset extra is parsed with toLong and passed through microsToMillis like the other
        // times; a missing extra counts as 0.
        val offset = (currentStageModel.getExtra("offset")?.toLong() ?: 0L).run {
            microsToMillis(this)
        }
        val maxTargetEnd = currentStageModel.getMaxTargetEnd(
            exceptTrack
        ).run {
            microsToMillis(this)
        } + offset
        val duration = currentStageModel.getMaxTargetEnd(exceptTrack).run {
            microsToMillis(this)
        }
        val tempBuilder = VETrackParams.Builder()
        val params = tempBuilder.addTrimIn(offset).addTrimOut(maxTargetEnd)
            .addSeqIn(0)
            .addSeqOut(duration).addPath(path)
            .setExtFlag(16)
            .addSpeed(1.0)
            .build()
        // Updates the recorded small-window track when there is one, and adds one otherwise. From
        // update this runs right after clear has nulled the index, so on that path it adds a new
        // track.
        veRecorder.let {
            curSmallWindowVideoTrackIndex = curSmallWindowVideoTrackIndex?.let { index ->
                it.updateTrack(0, index, params)
                index
            } ?: run {
                it.addTrack(0, params)
            }
        }
    }
}
