package com.ss.ugc.android.editor.core.utils

import android.graphics.Bitmap
import com.bytedance.ies.nle.editor_jni.NLECanvasType
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLEStyCanvas
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.android.dalrivio.VEUtils
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.getAddTrackLayer
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getPipTrackList
import com.ss.ugc.android.editor.core.getStickerTrackList
import com.ss.ugc.android.editor.core.getVETrackType
import com.ss.ugc.android.editor.core.isBGMTrack
import com.ss.ugc.android.editor.core.setVETrackType
import java.io.File

object EditorCoreUtil {
    /** Opaque black behind a clip that doesn't fill the canvas. */
    private const val DEFAULT_CANVAS_COLOR = 0xFF000000L

    /** The video's picture at [timeMs] as the video SDK gives it, or null when it gives none. */
    @JvmStatic
    fun videoFrameAt(path: String, timeMs: Int): Bitmap? {
        var frame: Bitmap? = null
        VEUtils.getVideoFrames(path, intArrayOf(timeMs)) { buffer, width, height, _ ->
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(buffer.position(0)) }
            false
        }
        return frame
    }

    @JvmStatic
    fun setDefaultCanvasColor(segment: NLESegmentVideo) {
        segment.canvasStyle = NLEStyCanvas().apply {
            type = NLECanvasType.COLOR
            color = DEFAULT_CANVAS_COLOR
        }
    }

    /** Bytes of the media files the model uses, each file counted once. */
    @JvmStatic
    fun getDraftSize(model: NLEModel): Long =
        model.tracks.flatMap { it.slots }
            .mapNotNull { it.mainSegment?.resource?.resourceFile }
            .filter { it.isNotEmpty() }
            .distinct()
            .sumOf { File(it).takeIf(File::isFile)?.length() ?: 0L }

    /** The file of the first clip of a track (by time); null for an empty track. */
    @JvmStatic
    fun getFirstClipPath(track: NLETrack?): String? =
        track?.sortedSlots?.firstOrNull()?.mainSegment?.resource?.resourceFile

    /**
     * After a slot's time changed: an overlay slot meeting another on its own track between
     * [start] and [end] (µs) moves to a new overlay track above the others.
     */
    @JvmStatic
    fun adjustPipTrackLayerIfNeeded(editorContext: IEditorContext, start: Long, end: Long) {
        val model = editorContext.getNLEModel()
        getPipTrackList(model).forEach { track ->
            val slots = track.sortedSlots
            var keptEnd = slots.firstOrNull()?.endTime ?: return@forEach
            for (i in 1 until slots.size) {
                val slot = slots[i]
                val inRange = slot.startTime < end && slot.endTime > start
                if (inRange && slot.startTime < keptEnd) {
                    track.removeSlot(slot)
                    model.addTrack(NLETrack().apply {
                        setVETrackType("video")
                        extraTrackType = NLETrackType.VIDEO
                        layer = getAddTrackLayer(model, "video")
                        addSlot(slot)
                    })
                } else {
                    keptEnd = maxOf(keptEnd, slot.endTime)
                }
            }
        }
    }

    /**
     * Moves [slot] off [track] onto a new track of the same kind at [layer]; tracks of that kind
     * at or above [layer] move one layer up.
     */
    @JvmStatic
    fun insertNewTrack(track: NLETrack, slot: NLETrackSlot, layer: Int, model: NLEModel) {
        val veTrackType = track.getVETrackType()
        model.tracks.filter { it.getVETrackType() == veTrackType && it.layer >= layer }.forEach { it.layer = it.layer + 1 }
        track.removeSlot(slot)
        model.addTrack(NLETrack().apply {
            veTrackType?.let { setVETrackType(it) }
            extraTrackType = track.extraTrackType
            track.getExtra("AudioTrackType")?.let { setExtra("AudioTrackType", it) }
            this.layer = layer
            addSlot(slot)
        })
    }

    /**
     * Background music that loops under the whole edit: each BGM track is cut at the main
     * track's end, and its sound repeated from where it stops up to that end.
     */
    @JvmStatic
    fun fillLoopBGMTrack(model: NLEModel) {
        val end = model.mainTrack?.measuredEndTime ?: return
        model.tracks.filter { isBGMTrack(it) }.forEach { track ->
            track.slots.filter { it.startTime >= end }.forEach { track.removeSlot(it) }
            val last = track.sortedSlots.lastOrNull() ?: return@forEach
            var tail = last.endTime
            while (tail < end && last.duration > 0) {
                val copy = NLETrackSlot.dynamicCast(last.deepClone(true))
                copy.startTime = tail
                copy.endTime = tail + last.duration
                track.addSlot(copy)
                tail = copy.endTime
            }
            track.sortedSlots.filter { it.endTime > end }.forEach { it.endTime = end }
        }
    }

    /** Stickers end with the main track: those past its end are cut there, those after it go. */
    @JvmStatic
    fun fixStickerTrackDuration(model: NLEModel) {
        val end = model.mainTrack?.measuredEndTime ?: return
        getStickerTrackList(model).forEach { track ->
            track.slots.filter { it.startTime >= end }.forEach { track.removeSlot(it) }
            track.slots.filter { it.endTime > end }.forEach { it.endTime = end }
        }
    }

    /** Removes the sub tracks of [type] (any type for null) left without slots. */
    fun deleteRedundantSubTrack(model: NLEModel, type: NLETrackType?) {
        model.tracks.filter { !it.mainTrack && it.slots.isEmpty() && (type == null || it.trackType == type) }
            .forEach { model.removeTrack(it) }
    }
}
