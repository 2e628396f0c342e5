/*
 * Toggles the selected video clip's sound between the clip and a separate audio slot, and the
 * extra flag on the video slot decides the direction. Splitting builds an audio segment from the
 * video's resource with the same clip range, speed, tone and volume, places it over the clip's
 * timeline span on a free audio track, links it by uuid and mutes the video. Rejoining finds that
 * slot, carries its volume back and removes it. After commitDone, the bar entries are updated from
 * the state before the toggle.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.bottom.IFunctionBarController
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getAddTrackLayer
import com.ss.ugc.android.editor.core.getAudioTrackList
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.mapper.OriAudioTrackSlotSyncManager
import com.ss.ugc.android.editor.core.setVETrackType
import com.ss.ugc.android.editor.main.R

/**
 * Splits the selected clip's sound off onto an audio track (the clip goes silent), or, for a clip
 * whose sound is split off, puts it back; one undo point each. The entry's title and the clip's
 * volume entry follow.
 */
class SplitAudioHandler(
    private val funcBarController: IFunctionBarController,
    activity: FragmentActivity,
    containerId: Int
) : BaseFunctionHandler(activity, containerId) {

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = funcItem.type == "type_split_audio"

    override fun onHandleClicked(funcItem: FunctionItem) {
        val editorContext = ContextProvider.get(activity)
        // No selection, or a selection that is not a video segment, does nothing.
        val slot = editorContext.selectedTrackSlot ?: return
        val video = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: return
        val model = editorContext.getNLEModel()
        // Only the exact value "1" counts as split; a missing flag or "0" means the sound is still
        // on the clip.
        val extracted = slot.getExtra(EXTRACTED) == "1"
        if (extracted) {
            OriAudioTrackSlotSyncManager.getOriginVoiceSlot(model, slot)?.let { audio ->
                video.volume = NLESegmentAudio.dynamicCast(audio.mainSegment)?.volume ?: 1f
                val track = model.getTrackBySlot(audio)
                track?.removeSlot(audio)
                // An audio track left empty is removed from the model.
                if (track != null && track.slots.isEmpty()) model.removeTrack(track)
            }
            // The flag is cleared even when no linked audio slot is found, so the clip reads as
            // whole again.
            slot.setExtra(EXTRACTED, "0")
        } else {
            val audio = NLETrackSlot().apply {
                mainSegment = NLESegmentAudio().apply {
                    setAVFile(NLEResourceAV.dynamicCast(video.avFile.deepClone(true)).apply { resourceType = NLEResType.AUDIO })
                    // Clip start, clip end, speed and tone match the video's, so the audio plays
                    // the same part of the source at the same rate.
                    timeClipStart = video.timeClipStart
                    timeClipEnd = video.timeClipEnd
                    absSpeed = video.absSpeed
                    keepTone = video.keepTone
                    volume = video.volume
                }
                startTime = slot.startTime
                endTime = slot.measuredEndTime
                setExtra(EXTRACTED, "1")
                // Stores the video slot's uuid on the audio slot, tying the pair together.
                setExtra("ori_audio_video_slot", slot.uuid)
            }
            // A track is free when none of its slots overlaps the span, and touching ends do not
            // count as overlap. Slots at 0..2_000_000 leave room for a new span at
            // 2_000_000..4_000_000.
            val track = getAudioTrackList(model).firstOrNull { track ->
                track.slots.none { it.startTime < audio.endTime && it.endTime > audio.startTime }
            } ?: NLETrack().apply {
                setVETrackType("audio")
                extraTrackType = NLETrackType.AUDIO
                // A new audio track takes its layer from getAddTrackLayer and is added to the
                // model before the slot goes in.
                layer = getAddTrackLayer(model, "audio")
                model.addTrack(this)
            }
            track.addSlot(audio)
            // Muted only after its volume was copied above, so the audio slot keeps the original
            // level.
            video.volume = 0f
            slot.setExtra(EXTRACTED, "1")
        }
        editorContext.getNLEEditor().commitDone()
        funcBarController.functionManager.run {
            // extracted is the state before the toggle. After a split the entry reads reset audio
            // and volume is disabled; after a rejoin it reads split audio and volume is enabled
            // again.
            updateFuncItem(funcItem.type) { it.title = if (extracted) R.string.ck_split_audio else R.string.ck_reset_audio }
            updateFuncItem("type_cut_volume") { it.enable = extracted }
        }
    }

    companion object {
        private const val EXTRACTED = "kNLEAudioExtracted"
    }
}
