/*
 * Turns an AudioParam into an audio slot and speeds up or slows down the selected audio slot. The
 * add path works out a duration, builds the slot and finds or creates a track with room for it. It
 * always commits as DONE, while a speed change commits at the caller's level. Both paths read and
 * write the session model through BaseNLEHandler.
 */
package com.ss.ugc.android.editor.core.handler.real

import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.api.params.ChangeSpeedParam
import com.ss.ugc.android.editor.core.getAddTrackLayer
import com.ss.ugc.android.editor.core.getAudioTrackList
import com.ss.ugc.android.editor.core.handler.IAudioNLEHandler
import com.ss.ugc.android.editor.core.publicUtils.MediaUtil
import com.ss.ugc.android.editor.core.setVETrackType

/**
 * Adds sounds as audio slots and changes their speed. Times are in microseconds.
 */
class AudioNLEHandler(editorContext: IEditorContext) : BaseNLEHandler(editorContext), IAudioNLEHandler {

    override fun addAudioTrack(param: AudioParam): NLETrackSlot? {
        // The file info's duration is multiplied by 1000 to give microseconds; when no info can be
        // read this gives 0.
        val fileDuration = (MediaUtil.getAudioFileInfo(param.path)?.duration ?: 0) * 1000L
        // An explicit range wins: startTime 2_000_000 and endTime 5_000_000 give 3_000_000.
        // Otherwise the whole file is used, and with no known length nothing is added.
        val duration = when {
            param.endTime > param.startTime -> param.endTime - param.startTime
            fileDuration > 0 -> fileDuration
            else -> return null
        }
        val start = param.startTime
        val slot = NLETrackSlot().apply {
            mainSegment = NLESegmentAudio().apply {
                setAVFile(NLEResourceAV().apply {
                    resourceFile = param.path
                    resourceName = param.title
                    // The record flag is checked before the effect flag when both are set.
                    resourceType = when {
                        param.isRecord -> NLEResType.RECORD
                        param.isEffect -> NLEResType.SOUND
                        else -> NLEResType.AUDIO
                    }
                    // The resource keeps the file's full length when that is known, even if the
                    // slot plays only part of it.
                    this.duration = if (fileDuration > 0) fileDuration else duration
                })
                // The clip always starts at the file's beginning; startTime only places the slot
                // on the timeline.
                timeClipStart = 0
                timeClipEnd = duration
            }
            startTime = start
            endTime = start + duration
            setExtra("music_name", param.title)
        }
        // Picks the first audio track with no slot overlapping [start, end). A slot that ends
        // exactly at start does not count as overlapping.
        val track = getAudioTrackList(nleModel).firstOrNull { track ->
            track.slots.none { it.startTime < slot.endTime && it.endTime > start }
        } ?: NLETrack().apply {
            setVETrackType("audio")
            extraTrackType = NLETrackType.AUDIO
            layer = getAddTrackLayer(nleModel, "audio")
            setExtra("AudioTrackType", "EDITOR_MUSIC")
            nleModel.addTrack(this)
        }
        track.addSlot(slot)
        // An undo point is always recorded here, whatever the caller wants.
        executeCommit(CommitLevel.DONE)
        return slot
    }

    override fun changeAudioSpeed(param: ChangeSpeedParam, commitLevel: CommitLevel?) {
        val slot = selectedNleTrackSlot ?: return
        val segment = NLESegmentAudio.dynamicCast(slot.mainSegment) ?: return
        // Null fields keep the segment's current values, so the listener receives the values
        // actually in effect.
        val speed = param.speed ?: segment.absSpeed
        val keepTone = param.changeTone ?: segment.keepTone
        segment.absSpeed = speed
        segment.keepTone = keepTone
        // The end is reset from the segment's duration after the speed is set, and adjustKeyFrame
        // must run after this so it sees the new range.
        slot.endTime = slot.startTime + segment.duration
        slot.adjustKeyFrame()
        executeCommit(commitLevel)
        // The listener is told only after the commit.
        param.listener?.onChanged(speed, keepTone)
    }
}
