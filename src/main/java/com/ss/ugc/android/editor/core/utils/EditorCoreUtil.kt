package com.ss.ugc.android.editor.core.utils

import com.bytedance.ies.nle.editor_jni.NLECanvasType
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLEStyCanvas
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.getAddTrackLayer
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getPipTrackList
import com.ss.ugc.android.editor.core.setVETrackType
import java.io.File

object EditorCoreUtil {
    /** Opaque black behind a clip that doesn't fill the canvas. */
    private const val DEFAULT_CANVAS_COLOR = 0xFF000000L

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
            for (i in 1 until slots.size) {
                val prev = slots[i - 1]
                val slot = slots[i]
                val inRange = slot.startTime < end && slot.endTime > start
                if (inRange && slot.startTime < prev.endTime) {
                    track.removeSlot(slot)
                    model.addTrack(NLETrack().apply {
                        setVETrackType("video")
                        extraTrackType = NLETrackType.VIDEO
                        layer = getAddTrackLayer(model, "video")
                        addSlot(slot)
                    })
                }
            }
        }
    }
}
