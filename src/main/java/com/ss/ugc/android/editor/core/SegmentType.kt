/*
 * Classifies a track slot by trying to cast its main segment to each segment kind in turn, and
 * tells whether a possibly null track is a sticker track. The cast order matters, since the first
 * cast that succeeds picks the kind.
 */
package com.ss.ugc.android.editor.core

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

/**
 * What a slot's main segment is.
 */
enum class SegmentType {
    VIDEO,
    AUDIO,
    TEXT_STICKER,
    TEXT_TEMPLATE,
    INFO_STICKER,
    IMAGE_STICKER,
    EFFECT,
    FILTER,
    /**
     * Returned when none of the eight casts in getSegmentType succeeds.
     */
    OTHER
}

/** The kind of this slot's main segment (a text template before the text sticker it extends). */
fun NLETrackSlot.getSegmentType(): SegmentType {
    val segment = mainSegment
    return when {
        // The casts run top to bottom and stop at the first success, so moving a line can change
        // the reported kind.
        NLESegmentTextTemplate.dynamicCast(segment) != null -> SegmentType.TEXT_TEMPLATE
        NLESegmentTextSticker.dynamicCast(segment) != null -> SegmentType.TEXT_STICKER
        NLESegmentImageSticker.dynamicCast(segment) != null -> SegmentType.IMAGE_STICKER
        NLESegmentInfoSticker.dynamicCast(segment) != null -> SegmentType.INFO_STICKER
        NLESegmentVideo.dynamicCast(segment) != null -> SegmentType.VIDEO
        NLESegmentAudio.dynamicCast(segment) != null -> SegmentType.AUDIO
        NLESegmentEffect.dynamicCast(segment) != null -> SegmentType.EFFECT
        NLESegmentFilter.dynamicCast(segment) != null -> SegmentType.FILTER
        else -> SegmentType.OTHER
    }
}

/** A sticker track (stickers and texts); false for none. */
fun NLETrack?.isTrackSticker(): Boolean = this?.trackType == NLETrackType.STICKER
