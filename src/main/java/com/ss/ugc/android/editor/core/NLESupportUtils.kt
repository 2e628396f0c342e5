package com.ss.ugc.android.editor.core

import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.api.CommitLevel
import java.io.File

object NLESupportUtils {
    /**
     * Splits the selected slot at the playhead: the slot keeps the part before it, a copy (new ids)
     * takes the rest of the clip, its keyframes and end transition. False when nothing is selected
     * or the playhead is not inside the slot.
     */
    @JvmStatic
    fun spiltSlot(editorContext: IEditorContext, commitLevel: CommitLevel?): Boolean {
        val slot = editorContext.selectedTrackSlot ?: return false
        val model = editorContext.getNLEModel()
        val track = editorContext.selectedTrack ?: model.getTrackBySlot(slot) ?: return false
        val splitTime = editorContext.currentPosition.toMicro()
        if (splitTime <= slot.startTime || splitTime >= slot.measuredEndTime) return false
        val second = NLETrackSlot.dynamicCast(slot.deepClone(true)) ?: return false
        val offset = splitTime - slot.startTime

        val segment = NLESegmentAudio.dynamicCast(slot.mainSegment)
        val secondSegment = NLESegmentAudio.dynamicCast(second.mainSegment)
        if (segment != null && secondSegment != null) {
            val splitSource = segment.timeClipStart + (offset * segment.absSpeed).toLong()
            segment.timeClipEnd = splitSource
            secondSegment.timeClipStart = splitSource
        }
        val end = slot.measuredEndTime
        slot.endTime = splitTime
        slot.setEndTransition(null)
        second.startTime = splitTime
        second.endTime = end

        slot.keyframes.filter { it.startTime > offset }.forEach {
            slot.keyframes.remove(it)
            slot.keyframesUUIDList.remove(it.uuid)
        }
        second.keyframes.filter { it.startTime < offset }.forEach {
            second.keyframes.remove(it)
            second.keyframesUUIDList.remove(it.uuid)
        }
        second.keyframes.forEach {
            it.startTime -= offset
            it.endTime = it.startTime
        }

        if (track.mainTrack) {
            track.addSlotAfterSlot(second, slot)
            track.timeSort()
        } else {
            track.addSlot(second)
        }
        editorContext.nleEditor.commitByLevel(commitLevel)
        return true
    }

    /** Where a reverse job writes the reversed video and its reversed sound. */
    @JvmStatic
    fun getReverseVideoPaths(editorContext: IEditorContext): List<String> {
        val context = checkNotNull(EditorCoreInitializer.getInstance().appContext) { "editor core not initialised" }
        val dir = File(context.filesDir, "reverse")
        return listOf(File(dir, "reverse_video.mp4").path, File(dir, "reverse_audio.mp4").path)
    }

    /** The cover's sticker track that holds [slot]; null for none. */
    @JvmStatic
    fun getCoverStickerTrackBySlot(editorContext: IEditorContext, slot: NLETrackSlot?): NLETrack? {
        slot ?: return null
        return editorContext.getNLEModel().cover?.tracks?.firstOrNull { track -> track.slots.any { it.uuid == slot.uuid } }
    }
}
