package com.ss.ugc.android.editor.track.extension

import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/** A span of time in µs. */
data class TimeRange(val start: Long, val duration: Long) {
    val end: Long get() = start + duration
}

/** The part of the source media the slot plays (µs of the source). */
fun NLETrackSlot.getSourceTimeRange(): TimeRange {
    val audio = NLESegmentAudio.dynamicCast(mainSegment) ?: return TimeRange(0L, duration)
    return TimeRange(audio.timeClipStart, audio.timeClipEnd - audio.timeClipStart)
}

/** Where the slot sits on the timeline (µs). */
fun NLETrackSlot.getTargetTimeRange(): TimeRange = TimeRange(startTime, duration)

/** Length of the slot's whole source audio (µs), or the slot's own length when it has none. */
fun NLETrackSlot.getAudioDuration(): Long =
    NLESegmentAudio.dynamicCast(mainSegment)?.resource?.duration ?: duration
