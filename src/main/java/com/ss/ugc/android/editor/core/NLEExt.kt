package com.ss.ugc.android.editor.core

import androidx.lifecycle.LiveData
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEError
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegment
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentEffect
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.bytedance.ies.nle.editor_jni.NLESegmentImageSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentInfoSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.publicUtils.MediaUtil
import com.ss.ugc.android.editor.core.publicUtils.VideoMetaDataInfo
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey

// ---- the editor context ----

fun IEditorContext.getNLEModel(): NLEModel = nleEditor.model

fun IEditorContext.getNLEEditor(): NLEEditor = nleEditor

@JvmName("nleEditorOf")
fun getNLEEditor(editorContext: IEditorContext): NLEEditor = editorContext.nleEditor

fun <T> IEditorContext.setVariable(key: String, value: T?) = setVariableValue(key, value)

/** Sets [key]; its observers are told even when [value] equals the present one ([notify] is kept for callers that say so). */
fun <T> IEditorContext.setVariable(key: String, value: T?, notify: Boolean) = setVariableValue(key, value)

@Suppress("UNCHECKED_CAST")
fun <T> IEditorContext.getVariable(key: String, default: T): T = (getVariableValue(key) as? T) ?: default

@Suppress("UNCHECKED_CAST")
fun <T> IEditorContext.asLiveData(key: String): LiveData<T> = variableLiveData(key) as LiveData<T>

/** Applies the pending edits to the preview. */
fun IEditorContext.commit(): Boolean = nleEditor.commit()

/** Records an undo point. */
fun IEditorContext.done(): Boolean = nleEditor.recordDone()

@JvmName("doneOf")
fun done(editorContext: IEditorContext): Boolean = editorContext.done()

/** Records an undo point; the engine keeps no message with it. */
fun IEditorContext.doneWithMsg(msg: String?): Boolean = nleEditor.recordDone()

@JvmName("doneWithMsgOf")
fun doneWithMsg(editorContext: IEditorContext, msg: String?): Boolean = editorContext.doneWithMsg(msg)

fun IEditorContext.canUndo(): Boolean = nleEditor.canUndo()

fun IEditorContext.canRedo(): Boolean = nleEditor.canRedo()

/** The model as draft JSON. */
fun IEditorContext.saveDraft(): String? = nleEditor.store()

/** Puts a draft's model in place; the engine's error code as it gives it. */
fun IEditorContext.restoreDraft(json: String): NLEError = nleEditor.restore(json)

/** Length of the edit in milliseconds. */
fun IEditorContext.getTotalDuration(): Long = getNLEModel().maxTargetEnd / 1000

/** The playhead in milliseconds. */
@get:JvmName("currentPositionOf")
val IEditorContext.currentPosition: Long
    get() = player.curPosition()

fun IEditorContext.getCurrentPosition(): Long = currentPosition

/** Index of the selected slot in its track's time order; -1 without a selection. */
fun IEditorContext.getCurSlotIndex(): Int {
    val slot = selectedTrackSlot ?: return -1
    val track = selectedTrack ?: getNLEModel().getTrackBySlot(slot) ?: return -1
    return track.getSlotIndex(slot)
}

// ---- the engine editor ----

/** Commits, and records an undo point when [done]. */
fun NLEEditor.commitDone(done: Boolean = true) {
    commit()
    if (done) recordDone()
}

/** Commits (unless [commit] is false, the preview having it already) and, when [done], records an undo point ([msg] is for the log only). */
fun NLEEditor.commitDoneWithMsg(done: Boolean, msg: String?, commit: Boolean = true) {
    if (commit) commit()
    if (done) recordDone()
}

/** Records an undo point and tells the screen's done listener (NLE2VEEditorHolder). */
internal fun NLEEditor.recordDone(): Boolean = done().also { if (it) NLE2VEEditorHolder.notifyDone() }

// ---- model queries ----

fun NLEModel.hasClips(): Boolean = tracks.any { it.slots.isNotEmpty() }

fun NLETrack.nleTrackType(): NLETrackType = trackType

@JvmName("nleTrackTypeOf")
fun nleTrackType(track: NLETrack?): NLETrackType? = track?.trackType

/** The track holding the slot with [slotId]; null when no track does. */
fun getTrackBySlotId(model: NLEModel, slotId: String): NLETrack? =
    model.tracks.firstOrNull { track -> track.slots.any { it.uuid == slotId } }

@JvmName("trackBySlotId")
fun NLEModel.getTrackBySlotId(slotId: String): NLETrack? = getTrackBySlotId(this, slotId)

/** Tracks besides the main track. */
fun getSubTrackSize(model: NLEModel): Int = model.tracks.count { !it.mainTrack }

/** The video SDK track kind ("video", "audio", "sticker", …) kept in the "track_type" extra. */
fun NLETrack.getVETrackType(): String? = getExtra("track_type")

fun NLETrack.setVETrackType(type: String) = setExtra("track_type", type)

private fun NLEModel.tracksOf(type: NLETrackType) = tracks.filter { it.trackType == type }.sortedBy { it.layer }

/** Overlay (picture-in-picture) video tracks, lowest layer first. */
fun getPipTrackList(model: NLEModel): List<NLETrack> = model.tracksOf(NLETrackType.VIDEO).filter { !it.mainTrack }

fun getAudioTrackList(model: NLEModel): List<NLETrack> = model.tracksOf(NLETrackType.AUDIO)

fun getStickerTrackList(model: NLEModel): List<NLETrack> = model.tracksOf(NLETrackType.STICKER)

fun getFilterFilterTrackList(model: NLEModel): List<NLETrack> =
    model.tracksOf(NLETrackType.FILTER).filter { it.getVETrackType() == "type_filter_filter" }

fun getFilterAdjustTrackList(model: NLEModel): List<NLETrack> =
    model.tracksOf(NLETrackType.FILTER).filter { it.getVETrackType() == "type_filter_adjust" }

/** The layer for a new track of this SDK kind: one above the highest such track, 0 for the first. */
fun getAddTrackLayer(model: NLEModel, veTrackType: String): Int =
    (model.tracks.filter { it.getVETrackType() == veTrackType }.maxOfOrNull { it.layer } ?: -1) + 1

/**
 * A slot of [segment] from [start] for [duration], on the first of [tracks] with no slot in that time, else on a
 * new track of [trackType] kept as SDK kind [veTrackType] above the others of that kind.
 */
fun addSlotOnFreeTrack(
    model: NLEModel, tracks: List<NLETrack>, trackType: NLETrackType, veTrackType: String,
    segment: NLESegment, start: Long, duration: Long
): NLETrackSlot {
    val slot = NLETrackSlot().apply {
        mainSegment = segment
        startTime = start
        endTime = start + duration
    }
    val track = tracks.firstOrNull { track ->
        track.slots.none { it.startTime < slot.endTime && it.endTime > slot.startTime }
    } ?: NLETrack().apply {
        setVETrackType(veTrackType)
        extraTrackType = trackType
        layer = getAddTrackLayer(model, veTrackType)
        model.addTrack(this)
    }
    track.addSlot(slot)
    return slot
}

/** A copy of [slot] put right after it on its track, as long as it; null when [slot] is on no track of [model]. */
fun copySlotAfterItself(model: NLEModel, slot: NLETrackSlot): NLETrackSlot? {
    val track = model.getTrackBySlot(slot) ?: return null
    val copy = NLETrackSlot.dynamicCast(slot.deepClone(true))
    copy.startTime = slot.endTime
    copy.endTime = slot.endTime + slot.duration
    track.addSlot(copy)
    return copy
}

/** The highest slot layer on tracks of this SDK kind (0 without any). */
fun getMaxLayer4Slot(model: NLEModel, veTrackType: String): Int =
    model.tracks.filter { it.getVETrackType() == veTrackType }.flatMap { it.slots }.maxOfOrNull { it.layer } ?: 0

/** The highest overlay layer recorded on the model (0 before any). */
fun trackMaxLayer(model: NLEModel): Int = model.getExtra("track_max_layer")?.toIntOrNull() ?: 0

fun setTrackLayer(model: NLEModel, layer: Int) = model.setExtra("track_max_layer", layer.toString())

/** A track whose length follows the longest track (stickers spanning the edit). */
fun markFollowMax(track: NLETrack) = track.setExtra("track_follow_max", true.toString())

fun isBGMTrack(track: NLETrack): Boolean = track.getExtra("AudioTrackType") == "BGM"

fun isEffectSlot(slot: NLETrackSlot): Boolean = NLESegmentEffect.dynamicCast(slot.mainSegment) != null

@JvmName("effectSlot")
fun NLETrackSlot.isEffectSlot(): Boolean = isEffectSlot(this)

fun NLETrack.isVideoTrack(): Boolean = trackType == NLETrackType.VIDEO

fun NLETrack.isAudioTrack(): Boolean = trackType == NLETrackType.AUDIO

fun NLETrack.isStickerTrack(): Boolean = trackType == NLETrackType.STICKER

fun NLETrack.isFilterTrack(): Boolean = trackType == NLETrackType.FILTER

fun NLETrackSlot.isTextSticker(): Boolean = NLESegmentTextSticker.dynamicCast(mainSegment) != null

fun NLETrackSlot.isInfoSticker(): Boolean = NLESegmentInfoSticker.dynamicCast(mainSegment) != null

fun NLETrackSlot.isTextTemplate(): Boolean = NLESegmentTextTemplate.dynamicCast(mainSegment) != null

fun NLETrackSlot.isImageSticker(): Boolean = NLESegmentImageSticker.dynamicCast(mainSegment) != null

/** A filter slot (not an adjust one). */
fun NLETrackSlot.isFilter(): Boolean =
    NLESegmentFilter.dynamicCast(mainSegment) != null && !isAdjustFilter()

/** An adjust (colour correction) slot on a filter track, as against a filter. */
fun NLETrackSlot.isAdjustFilter(): Boolean = mainSegment?.resource?.resourceType == NLEResType.ADJUST

fun isImageSlot(slot: NLETrackSlot): Boolean = slot.mainSegment?.resource?.resourceType == NLEResType.IMAGE

/** The slot's media has a sound track of its own. */
fun hasOriginAudio(slot: NLETrackSlot): Boolean =
    NLEResourceAV.dynamicCast(slot.mainSegment?.resource)?.hasAudio ?: false

fun NLESegment.getVolume(): Float = NLESegmentAudio.dynamicCast(this)?.volume ?: 1f

fun NLESegment.setVolume(volume: Float) {
    NLESegmentAudio.dynamicCast(this)?.volume = volume
}

fun setAlpha(segment: NLESegment, alpha: Float) {
    NLESegmentVideo.dynamicCast(segment)?.alpha = alpha
}

fun NLESegmentAudio.avgSpeed(): Float = (absSpeed * curveAveSpeed).toFloat()

// ---- time units ----

fun Int.toMicro(): Long = this * 1000L

fun Long.toMicro(): Long = this * 1000L

fun Long.toMilli(): Long = this / 1000L

// ---- media files ----

/** Size, rotation and length (ms) of a picture or video; null when nothing can be read. */
fun fileInfo(path: String, mediaType: Int): VideoMetaDataInfo? =
    if (mediaType == NLEResType.IMAGE.swigValue()) imageInfo(path) else videoInfo(path)

fun fileInfo(path: String, type: NLEResType): VideoMetaDataInfo? =
    if (type == NLEResType.IMAGE || MediaUtil.isImage(path)) imageInfo(path) else videoInfo(path)

/** A picture lasts PICTURE_TRACK_TIME. */
private fun imageInfo(path: String): VideoMetaDataInfo? {
    val (w, h) = MediaUtil.imageSize(path) ?: return null
    return VideoMetaDataInfo(path, w, h, 0, KVSettingsManager.get(SettingsKey.PICTURE_TRACK_TIME, 4000L).toInt())
}

private fun videoInfo(path: String): VideoMetaDataInfo? =
    MediaUtil.getRealVideoMetaDataInfo(path).takeIf { it.duration > 0 || it.width > 0 }

/** Applies pending edits as far as [level] says; null counts as DONE. */
internal fun NLEEditor.commitByLevel(level: CommitLevel?, msg: String? = null) {
    when (level) {
        CommitLevel.NONE -> Unit
        CommitLevel.COMMIT -> commit()
        CommitLevel.DONE, null -> commitDoneWithMsg(true, msg)
    }
}
