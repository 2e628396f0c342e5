/*
 * Finds the keyframes of a track slot that bracket a time and derives a volume there.
 * calculateKeyframeDate picks the nearest keyframe at or before the time, the nearest one after
 * it, and the fraction between them. getKeyframeVolume interpolates the segment volumes of those
 * two keyframes, and getKeyframeVolumeOnDelete adds a single-keyframe shortcut and a 1f fallback.
 */
package com.bytedance.ies.nle.mediapublic.util

import com.bytedance.ies.nle.editor_jni.NLENode
import com.bytedance.ies.nle.editor_jni.NLESegment
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot

class KeyframeCalculate {
    fun calculateKeyframeDate(
        slot: NLETrackSlot,
        curTime: Long
    ): KeyframeCalResult {
        var lastKeyframe: NLETrackSlot? = null
        var nextKeyframe: NLETrackSlot? = null
        var lastVid = -1L
        var nextVid = Long.MAX_VALUE
        for (keyframe in slot.keyframes) {
            // Keyframe times are relative to the slot, so adding the slot start makes them
            // comparable to curTime.
            val t = slot.startTime + keyframe.startTime
            // A keyframe exactly at curTime becomes the left one, so nextVid stays strictly above
            // lastVid.
            if (lastVid <= t && t <= curTime) {
                lastVid = t
                lastKeyframe = keyframe
            } else if (curTime <= t && t <= nextVid) {
                nextVid = t
                nextKeyframe = keyframe
            }
        }
        // Example: slot start 1000, keyframes at 0 and 2000, curTime 1500 gives 500 / 2000 = 0.25.
        val percent = if (lastKeyframe != null && nextKeyframe != null) {
            (curTime - lastVid) / (nextVid - lastVid).toFloat()
        } else {
            1f
        }
        return KeyframeCalResult(lastKeyframe, nextKeyframe, percent)
    }

    // Interpolates the volume between the keyframes around curTime; muted video keyframes count as 0.
    fun getKeyframeVolume(
        slot: NLETrackSlot,
        curTime: Long
    ): Float? {
        if (slot.keyframes.size < 2) {
            return null
        }
        val percentResult = calculateKeyframeDate(slot, curTime)
        var volume1: Float? = percentResult.leftKeyframe?.mainSegment?.getVolume()
        var volume2: Float? = percentResult.rightKeyframe?.mainSegment?.getVolume()
        if (volume1 != null) {
            val segmentVideo = percentResult.leftKeyframe?.let {
                // The static dynamicCast is invoked reflectively, hence the null receiver.
                NLESegmentVideo::class.java.getMethod("dynamicCast", NLENode::class.java).invoke(null, it.mainSegment) as NLESegmentVideo?
            }
            if (segmentVideo != null) {
                if (!segmentVideo.enableAudio) {
                    volume1 = 0f
                }
            }
        }
        if (volume2 != null) {
            val segmentVideo = percentResult.rightKeyframe?.let {
                NLESegmentVideo::class.java.getMethod("dynamicCast", NLENode::class.java).invoke(null, it.mainSegment) as NLESegmentVideo?
            }
            if (segmentVideo != null) {
                if (!segmentVideo.enableAudio) {
                    volume2 = 0f
                }
            }
        }
        // Example: left 0.2, right 1.0, percent 0.25 gives 0.4; with one side missing, that side's
        // volume is returned.
        return if (volume1 != null && volume2 != null) {
            val endValue = volume2
            val beginValue = volume1
            (endValue - beginValue) * percentResult.percent + beginValue
        } else
            (volume1 ?: 0f) + (volume2 ?: 0f)
    }

    /**
     * Tries the video volume, then the audio volume, else 1f for other segment kinds.
     */
    private fun NLESegment.getVolume(): Float {
        return NLESegmentVideo.dynamicCast(this)?.volume ?: NLESegmentAudio.dynamicCast(this)?.volume
        ?: 1f
    }

    fun getKeyframeVolumeOnDelete(slot: NLETrackSlot, curTime: Long): Float {
        // A single keyframe makes getKeyframeVolume return null, so its volume is read directly;
        // with no keyframes, the result falls back to 1f.
        return if (slot.keyframes.size == 1) {
            slot.keyframes.firstOrNull()?.mainSegment?.getVolume() ?: 1f
        } else {
            getKeyframeVolume(slot, curTime) ?: 1f
        }
    }
}
