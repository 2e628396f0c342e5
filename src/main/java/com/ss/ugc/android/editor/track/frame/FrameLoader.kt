package com.ss.ugc.android.editor.track.frame

import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import java.io.File

/**
 * Where the track panel reads a slot's thumbnails from.
 */
object FrameLoader {
    /** The file the slot plays: the reversed copy while it plays reversed, else its own media. */
    @JvmStatic
    fun getFrameLoadPath(slot: NLETrackSlot): String {
        val video = NLESegmentVideo.dynamicCast(slot.mainSegment)
        val reversed = video?.reversedAVFile?.resourceFile
        if (video != null && video.rewind && !reversed.isNullOrEmpty()) return reversed
        return slot.mainSegment?.resource?.resourceFile ?: ""
    }

    /** 0 for a file that isn't there. */
    @JvmStatic
    fun getFileLastModifiedTime(path: String): Long = File(path).lastModified()
}
