package com.ss.ugc.android.editor.track.widget.drop

import android.graphics.Bitmap
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.ss.ugc.android.editor.track.frame.FrameLoader
import com.ss.ugc.android.editor.track.frame.ILoadFinish
import com.ss.ugc.android.editor.track.frame.PriorityFrame

/** Where the picture-in-picture line gets its cover frames. */
interface FrameGet {
    /** The cover of a file at [time] ms, or null while it loads. */
    fun getFrameCover(path: String, lastModify: Long, time: Int): Bitmap?

    /** Asks to be told once the requested covers have arrived. */
    fun sendRequest(block: ILoadFinish)
}

/**
 * The first frames of the picture-in-picture slots, and who waits for them.
 */
class DropFrameRequest {
    private val blocks = mutableListOf<ILoadFinish>()
    private var tracks: List<NLETrack> = emptyList()

    fun addBlock(block: ILoadFinish) {
        blocks.add(block)
    }

    fun clearBlock() {
        blocks.clear()
    }

    fun setTracks(tracks: List<NLETrack>) {
        this.tracks = tracks
    }

    /** The cover frame of each slot: its clip start, at low priority. */
    fun frames(): List<PriorityFrame> = tracks.flatMap { track ->
        track.slots.map { slot ->
            val path = FrameLoader.getFrameLoadPath(slot)
            val clipStart = (com.bytedance.ies.nle.editor_jni.NLESegmentVideo.dynamicCast(slot.mainSegment)?.timeClipStart ?: 0L) / 1000
            PriorityFrame(path, clipStart.toInt(), PriorityFrame.PRIORITY_LOW, false, FrameLoader.getFileLastModifiedTime(path))
        }
    }

    fun notifyLoadFinish() {
        blocks.toList().forEach { it.onLoadFinish() }
    }
}
