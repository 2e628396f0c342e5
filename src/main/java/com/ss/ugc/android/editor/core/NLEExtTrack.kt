package com.ss.ugc.android.editor.core

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot

// Plain-argument forms of the track and slot kind checks, as the track panel calls them.

@JvmName("isVideoTrackOf")
fun isVideoTrack(track: NLETrack): Boolean = track.isVideoTrack()

@JvmName("isAudioTrackOf")
fun isAudioTrack(track: NLETrack): Boolean = track.isAudioTrack()

@JvmName("isStickerTrackOf")
fun isStickerTrack(track: NLETrack): Boolean = track.isStickerTrack()

@JvmName("isFilterTrackOf")
fun isFilterTrack(track: NLETrack): Boolean = track.isFilterTrack()

@JvmName("isTextStickerOf")
fun isTextSticker(slot: NLETrackSlot): Boolean = slot.isTextSticker()

@JvmName("isInfoStickerOf")
fun isInfoSticker(slot: NLETrackSlot): Boolean = slot.isInfoSticker()

@JvmName("isTextTemplateOf")
fun isTextTemplate(slot: NLETrackSlot): Boolean = slot.isTextTemplate()

@JvmName("isAdjustFilterOf")
fun isAdjustFilter(slot: NLETrackSlot): Boolean = slot.isAdjustFilter()

/** How many recorded audio slots of the model are named after [hostRecordName] (e.g. "Record audio 2"). */
fun getRecordSegmentCount(model: NLEModel, hostRecordName: String): Int =
    model.tracks.filter { it.isAudioTrack() }.sumOf { track ->
        track.slots.count { slot ->
            slot.mainSegment?.resource?.resourceType == NLEResType.RECORD &&
                (slot.mainSegment?.resource?.resourceName ?: slot.name ?: "").startsWith(hostRecordName)
        }
    }
