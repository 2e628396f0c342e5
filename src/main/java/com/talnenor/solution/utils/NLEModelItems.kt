/*
 * Converts between an NLEModel's slots and the UI's MediaItem and TextItem lists. Video slots of
 * video tracks become media items and text-sticker slots of any track become text items,
 * optionally keeping only the mutable ones. Writing back goes the other way: each item is matched
 * to every slot whose segment carries the same material id, and only the file, size, reverse,
 * volume or text is changed.
 */
package com.talnenor.solution.utils

import android.content.Context
import com.bytedance.ies.cutsame.util.getMaterialId
import com.bytedance.ies.cutsame.util.getMutable
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.talnenor.util.MediaUtil
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

/*
 * A template model's media and text slots as items, and items written back into the slots of the
 * same material id (the "material_id" extra). Times in microseconds.
 */

private fun NLEModel.videoSlots(): List<Pair<NLETrack, NLETrackSlot>> =
    tracks.filter { it.trackType == NLETrackType.VIDEO }
        .flatMap { track -> track.sortedSlots.map { track to it } }
        .filter { NLESegmentVideo.dynamicCast(it.second.mainSegment) != null }

/**
 * Unlike videoSlots this looks at every track type, keeping any slot whose main segment is a text
 * sticker.
 */
private fun NLEModel.textSlots(): List<NLETrackSlot> =
    tracks.flatMap { it.sortedSlots }.filter { NLESegmentTextSticker.dynamicCast(it.mainSegment) != null }

private fun slotToMediaItem(track: NLETrack, slot: NLETrackSlot): MediaItem {
    // The cast cannot fail here, since both slot lists keep only slots whose segment cast
    // succeeded.
    val video = NLESegmentVideo.dynamicCast(slot.mainSegment)!!
    val file = video.avFile
    // A missing file gives an empty source, a video type and a 0 by 0 clip. Only a track other
    // than the main one marks a sub-video, and mutable needs the extra to be exactly "true".
    return MediaItem(
        materialId = video.getMaterialId(),
        source = file?.resourceFile ?: "",
        type = if (file?.resourceType == NLEResType.IMAGE) MediaItem.TYPE_PHOTO else MediaItem.TYPE_VIDEO,
        isMutable = video.getMutable() == "true",
        duration = slot.duration,
        targetStartTime = slot.startTime,
        targetEndTime = slot.endTime,
        clipWidth = (file?.width ?: 0L).toInt(),
        clipHeight = (file?.height ?: 0L).toInt(),
        isSubVideo = !track.mainTrack,
        isReverse = video.rewind,
        volume = video.volume,
        cropScale = slot.scale
    )
}

private fun slotToTextItem(slot: NLETrackSlot): TextItem {
    val text = NLESegmentTextSticker.dynamicCast(slot.mainSegment)!!
    return TextItem(
        duration = slot.duration,
        mutable = text.getMutable() == "true",
        materialId = text.getMaterialId(),
        rotation = slot.rotation.toDouble(),
        targetStartTime = slot.startTime,
        text = text.content ?: ""
    )
}

/** The replaceable media slots of a prepared template. */
fun NLEModel.createMediaItems(context: Context): ArrayList<MediaItem> = getMediaItems(true)

/**
 * Like createMediaItems, this keeps only the mutable items.
 */
fun NLEModel.createTextItems(): ArrayList<TextItem> = getTextItems(true)

/**
 * Items come in track order, then in each track's sorted slot order; passing false keeps the fixed
 * slots too.
 */
fun NLEModel.getMediaItems(needFilterMutable: Boolean): ArrayList<MediaItem> =
    videoSlots().map { (track, slot) -> slotToMediaItem(track, slot) }
        .filterTo(ArrayList()) { !needFilterMutable || it.isMutable }

fun NLEModel.getTextItems(needFilterMutable: Boolean): ArrayList<TextItem> =
    textSlots().map { slotToTextItem(it) }.filterTo(ArrayList()) { !needFilterMutable || it.mutable }

/** Puts the item's file (with its size), reverse and volume into the slot of its material id. */
fun NLEModel.updateMediaItem(context: Context, item: MediaItem) {
    // Several slots may share one material id, and each of them gets the item.
    videoSlots().filter { NLESegmentVideo.dynamicCast(it.second.mainSegment)!!.getMaterialId() == item.materialId }
        .forEach { (_, slot) ->
            val video = NLESegmentVideo.dynamicCast(slot.mainSegment)!!
            video.avFile?.apply {
                resourceFile = item.source
                resourceType = if (item.isVideo()) NLEResType.VIDEO else NLEResType.IMAGE
                // Only a video is measured; an image keeps the width and height its slot already
                // had.
                if (item.isVideo()) {
                    val info = MediaUtil.getRealVideoMetaDataInfo(context, item.source)
                    width = info.width.toLong()
                    height = info.height.toLong()
                }
            }
            // Reverse and volume are written even when the segment has no file.
            video.rewind = item.isReverse
            video.volume = item.volume
        }
}

/**
 * Items are applied in list order, so a later item with the same material id wins.
 */
fun NLEModel.insertMediaItems(context: Context, items: ArrayList<MediaItem>) =
    items.forEach { updateMediaItem(context, it) }

/**
 * An id that no text slot carries changes nothing.
 */
fun NLEModel.updateTextItem(materialId: String, text: String) {
    textSlots().map { NLESegmentTextSticker.dynamicCast(it.mainSegment)!! }
        .filter { it.getMaterialId() == materialId }
        .forEach { it.content = text }
}

fun NLEModel.insertTextItems(items: ArrayList<TextItem>) =
    items.forEach { updateTextItem(it.materialId, it.text) }
