package com.ss.ugc.android.editor.core.mapper

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.core.api.params.ChangeSpeedParam

/**
 * Keeps the sound taken out of a main-track clip (an audio slot whose "ori_audio_video_slot" extra
 * names the clip) in step with the clip: order, times, clip range, speed, volume, reverse, delete.
 * Clips without such a slot are left alone.
 */
object OriAudioTrackSlotSyncManager {
    private const val KEY_VIDEO_SLOT = "ori_audio_video_slot"

    private fun audioTracks(model: NLEModel): List<NLETrack> =
        model.tracks.filter { it.trackType == NLETrackType.AUDIO }

    private fun linkedSlots(model: NLEModel): List<Pair<NLETrack, NLETrackSlot>> =
        audioTracks(model).flatMap { track -> track.slots.filter { it.hasExtra(KEY_VIDEO_SLOT) }.map { track to it } }

    @JvmStatic
    fun getOriginVoiceSlot(model: NLEModel, videoSlot: NLETrackSlot): NLETrackSlot? =
        linkedSlots(model).firstOrNull { it.second.getExtra(KEY_VIDEO_SLOT) == videoSlot.uuid }?.second

    private fun originAudio(model: NLEModel, videoSlot: NLETrackSlot): NLESegmentAudio? =
        getOriginVoiceSlot(model, videoSlot)?.let { NLESegmentAudio.dynamicCast(it.mainSegment) }

    /** Puts every extracted sound at its clip's time on the main track. */
    @JvmStatic
    fun realignVideoAndAudioSlot(model: NLEModel) {
        val main = model.mainTrack ?: return
        linkedSlots(model).forEach { (_, audio) ->
            main.slots.firstOrNull { it.uuid == audio.getExtra(KEY_VIDEO_SLOT) }?.let {
                audio.startTime = it.startTime
                audio.endTime = it.measuredEndTime
            }
        }
    }

    /** Drops extracted sounds whose clip is gone from the main track. */
    @JvmStatic
    fun realign(model: NLEModel) {
        val main = model.mainTrack ?: return
        linkedSlots(model).forEach { (track, audio) ->
            if (main.slots.none { it.uuid == audio.getExtra(KEY_VIDEO_SLOT) }) track.removeSlot(audio)
        }
    }

    @JvmStatic
    fun syncSort(model: NLEModel, videoSlot: NLETrackSlot, toIndex: Int) {
        val audio = getOriginVoiceSlot(model, videoSlot) ?: return
        val track = model.getTrackBySlot(audio) ?: return
        track.removeSlot(audio)
        track.addSlotAtIndex(audio, toIndex)
    }

    @JvmStatic
    fun syncClip(model: NLEModel, videoSlot: NLETrackSlot, clipStart: Long, clipEnd: Long) {
        val audio = getOriginVoiceSlot(model, videoSlot) ?: return
        NLESegmentAudio.dynamicCast(audio.mainSegment)?.let {
            it.timeClipStart = clipStart
            it.timeClipEnd = clipEnd
        }
        audio.startTime = videoSlot.startTime
        audio.endTime = videoSlot.measuredEndTime
    }

    @JvmStatic
    fun syncSpeed(model: NLEModel, videoSlot: NLETrackSlot, param: ChangeSpeedParam) {
        val audio = getOriginVoiceSlot(model, videoSlot) ?: return
        NLESegmentAudio.dynamicCast(audio.mainSegment)?.let { segment ->
            param.speed?.let { segment.absSpeed = it }
            param.changeTone?.let { segment.keepTone = it }
        }
        audio.startTime = videoSlot.startTime
        audio.endTime = videoSlot.measuredEndTime
    }

    @JvmStatic
    fun syncVolume(model: NLEModel, videoSlot: NLETrackSlot, volume: Float) {
        originAudio(model, videoSlot)?.volume = volume
    }

    /** Mutes every extracted sound, or gives it full volume back. */
    @JvmStatic
    fun syncCloseOriVolume(model: NLEModel, isAllMute: Boolean) {
        linkedSlots(model).forEach { (_, audio) ->
            NLESegmentAudio.dynamicCast(audio.mainSegment)?.volume = if (isAllMute) 0f else 1f
        }
    }

    @JvmStatic
    fun syncDelete(model: NLEModel, videoSlot: NLETrackSlot) {
        val audio = getOriginVoiceSlot(model, videoSlot) ?: return
        model.getTrackBySlot(audio)?.removeSlot(audio)
    }

    /**
     * The extracted sound follows its clip reversed (or forward again): it plays [audioPath] and its
     * clip range is mirrored over [duration] (µs) as the clip's is.
     */
    @JvmStatic
    fun syncReverse(audioPath: String?, model: NLEModel, videoSlot: NLETrackSlot, isReverse: Boolean, duration: Long) {
        if (audioPath.isNullOrEmpty()) return
        val segment = originAudio(model, videoSlot) ?: return
        if (isReverse) {
            segment.reversedAVFile = NLEResourceAV.dynamicCast(segment.avFile.deepClone(true))?.apply {
                resourceFile = audioPath
                this.duration = duration
            }
        }
        segment.avFile.resourceFile = audioPath
        segment.avFile.duration = duration
        segment.rewind = isReverse
        val end = minOf(segment.timeClipEnd, duration)
        val start = duration - end
        segment.timeClipEnd = duration - segment.timeClipStart
        segment.timeClipStart = start
    }
}
