/*
 * Gathers what the track needs to show one video or image segment: its clip start, duration,
 * speed, frame-loading path with that file's modification time, slot bounds and overlapping
 * end-transition length. The companion get builds it from a slot and that slot's video segment.
 */
package com.ss.ugc.android.editor.track.data

import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.avgSpeed
import com.ss.ugc.android.editor.track.frame.FrameLoader

data class VideoSegmentData(
    val videoSegment: NLESegmentVideo,
    val timeClipStart: Long,
    val duration: Long,
    val videoPath: String,
    val speed: Float,
    val lastModifiedTime: Long,
    val myEndTransitionDuration: Long,
    val slotStart: Long,
    val slotEnd: Long,
    val isImageTrack: Boolean
) {
    companion object {
        fun get(slot: NLETrackSlot, videoSegment: NLESegmentVideo): VideoSegmentData {
            val timeClipStart = videoSegment.timeClipStart
            val duration = videoSegment.duration
            val speed = videoSegment.avgSpeed()
            // A null transition, or one whose overlap is false or null, gives 0L. An overlapping
            // transition of 500 gives myEndTransitionDuration 500.
            val endTransition = slot.endTransition
            // Only an overlapping end transition shortens the visible segment
            val myEndTransitionDuration = if (endTransition?.overlap == true) endTransition.transitionDuration else 0L
            // The same path is passed to getFileLastModifiedTime below, so the timestamp belongs
            // to the file that frames load from.
            val videoPath = FrameLoader.getFrameLoadPath(slot)
            // Arguments are positional and must follow the constructor order. isImageTrack is
            // false when resource is null, because null === NLEResType.IMAGE is false.
            return VideoSegmentData(
                videoSegment,
                timeClipStart,
                duration,
                videoPath,
                speed,
                FrameLoader.getFileLastModifiedTime(videoPath),
                myEndTransitionDuration,
                slot.startTime,
                slot.endTime,
                videoSegment.resource?.resourceType === NLEResType.IMAGE
            )
        }
    }
}
