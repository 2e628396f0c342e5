/*
 * Maps an LV template's segments to the MediaItem and TextItem objects the screens use, and maps
 * edited items back. Video items are written into the existing segments, matched by material id,
 * and those segment objects are changed in place. Text items become new TextSegments.
 */
package com.bytedance.ies.talnenor.cut_android

import com.bytedance.ies.cutsameconsumer.templatemodel.TemplateModel
import com.bytedance.ies.cutsameconsumer.templatemodel.TextSegment
import com.bytedance.ies.cutsameconsumer.templatemodel.VideoSegment
import com.ss.android.ugc.cut_ui.ItemCrop
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

/**
 * Conversions between an LV template's slots and the items the screens work with.
 */
fun videoSegmentToMediaItem(segments: List<VideoSegment>): ArrayList<MediaItem> =
    segments.mapTo(ArrayList()) {
        // An empty type falls back to video and an empty align mode to canvas. The end is derived
        // as start plus duration, so a start of 2000 with a duration of 1500 gives an end of 3500.
        MediaItem(
            materialId = it.materialId,
            source = it.path,
            type = it.type.ifEmpty { MediaItem.TYPE_VIDEO },
            isMutable = it.isMutable,
            duration = it.duration,
            targetStartTime = it.targetStartTime,
            targetEndTime = it.targetStartTime + it.duration,
            clipWidth = it.width,
            clipHeight = it.height,
            crop = ItemCrop(it.crop.upperLeftX.toFloat(), it.crop.upperLeftY.toFloat(), it.crop.lowerRightX.toFloat(), it.crop.lowerRightY.toFloat()),
            alignMode = it.alignMode.ifEmpty { MediaItem.ALIGN_MODE_CANVAS },
            isSubVideo = it.isSubVideo,
            isReverse = it.isReverse,
            gamePlayAlgorithm = it.gameplayAlgorithm,
            volume = it.volume,
            relation_video_group = it.relationVideoGroup,
            cropScale = it.cropScale.toFloat()
        )
    }

/**
 * The template's slots with the items' files, types, crops and volumes put into the slots of the
 * same material id; slots with no item keep theirs.
 */
fun mediaItemToVideoSegment(segments: List<VideoSegment>, items: List<MediaItem>, model: TemplateModel?): List<VideoSegment> =
    segments.map { segment ->
        val item = items.find { it.materialId == segment.materialId } ?: return@map segment
        // apply changes the segment object itself, so the segments in the input list are updated
        // too, not only the returned list.
        segment.apply {
            path = item.source
            type = item.type
            isReverse = item.isReverse
            volume = item.volume
            cropScale = item.cropScale.toDouble()
            crop.upperLeftX = item.crop.upperLeftX.toDouble()
            crop.upperLeftY = item.crop.upperLeftY.toDouble()
            // The item's crop holds only two corners, so the segment's four corners are rebuilt as
            // an axis-aligned rectangle. Upper right takes the right X and upper Y; lower left
            // takes the left X and lower Y.
            crop.upperRightX = item.crop.lowerRightX.toDouble()
            crop.upperRightY = item.crop.upperLeftY.toDouble()
            crop.lowerLeftX = item.crop.upperLeftX.toDouble()
            crop.lowerLeftY = item.crop.lowerRightY.toDouble()
            crop.lowerRightX = item.crop.lowerRightX.toDouble()
            crop.lowerRightY = item.crop.lowerRightY.toDouble()
        }
    }

fun textSegmentToTextItem(segments: List<TextSegment>): ArrayList<TextItem> =
    segments.mapTo(ArrayList()) {
        // Positional arguments, so their order must follow TextItem's parameters: duration,
        // mutable, material id, rotation, start time, text.
        TextItem(it.duration, it.isMutable, it.materialId, it.rotation, it.targetStartTime, it.text)
    }

fun textItemToTextSegment(items: List<TextItem>): List<TextSegment> =
    items.map {
        // Only these six fields are set. Every other field of the new TextSegment keeps its
        // default.
        TextSegment().apply {
            materialId = it.materialId
            text = it.text
            duration = it.duration
            targetStartTime = it.targetStartTime
            isMutable = it.mutable
            rotation = it.rotation
        }
    }
