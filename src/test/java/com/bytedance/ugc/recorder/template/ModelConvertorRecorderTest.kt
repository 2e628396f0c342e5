/*
 * Runs ModelConvertor.Builder with chains of prepare steps over a model. TrackCollectChain and
 * CameraDataValidChain cut the main track down to the target slot, moved to start at zero and
 * marked as a camera source. They record its old start as the offset extra and shift the music and
 * audio filters by that offset, leaving the source model unchanged. BgAudioChain merges two music
 * tracks into one track whose file is a compiled record_bg mp3.
 */
package com.bytedance.ugc.recorder.template

import com.bytedance.ies.nle.editor_jni.NLEFilter
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ugc.recorder.VideoSourceType
import com.bytedance.ugc.recorder.videoSourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelConvertorRecorderTest {

    /**
     * A slot from start to end whose segment clips 0 to end minus start, with a path built from
     * the start time.
     */
    private fun videoSlot(start: Long, end: Long) = NLETrackSlot().apply {
        startTime = start
        endTime = end
        mainSegment = NLESegmentVideo().apply {
            avFile = NLEResourceAV().apply { resourceFile = "/v$start.mp4" }
            timeClipStart = 0
            timeClipEnd = end - start
        }
    }

    @Test
    fun targetSlotBecomesTheCameraSlotAtZeroAndMusicIsCutToIt() {
        val first = videoSlot(0, 2_000_000)
        // The target runs from 2_000_000 to 5_000_000, a length of 3_000_000, right after a first
        // slot of 2_000_000.
        val target = videoSlot(2_000_000, 5_000_000)
        val model = NLEModel().apply {
            addTrack(NLETrack().apply {
                trackType = NLETrackType.VIDEO
                mainTrack = true
                addSlot(first)
                addSlot(target)
            })
            addTrack(NLETrack().apply {
                trackType = NLETrackType.AUDIO
                addSlot(NLETrackSlot().apply {
                    startTime = 0
                    endTime = 6_000_000
                    mainSegment = NLESegmentAudio().apply {
                        avFile = NLEResourceAV().apply { resourceFile = "/music.mp3" }
                        timeClipStart = 0
                        timeClipEnd = 6_000_000
                    }
                })
                // one filter over the target's time, one after it
                listOf(2_500_000L, 5_500_000L).forEach { start -> addFilter(NLEFilter().apply { startTime = start; endTime = start + 500_000 }) }
            })
        }

        // The chains are added in turn and run when execute builds the output model.
        val out = ModelConvertor.Builder(model)
            .addPrepareChain(TrackCollectChain(target))
            .addPrepareChain(CameraDataValidChain())
            .execute()

        val main = out.tracks.first { it.mainTrack }
        assertEquals(1, main.slots.size)
        val slot = main.slots[0]
        assertEquals(0L, slot.startTime)
        // The target's 2_000_000 to 5_000_000 becomes 0 to 3_000_000, and its old start of
        // 2_000_000 is kept as the offset extra.
        assertEquals(3_000_000L, slot.endTime)
        assertEquals(VideoSourceType.CAMERA, NLESegmentVideo.dynamicCast(slot.mainSegment).videoSourceType)
        assertEquals("2000000", out.getExtra("offset"))
        val music = NLESegmentAudio.dynamicCast(out.tracks.first { it.trackType == NLETrackType.AUDIO }.slots[0].mainSegment)
        // The music clip now begins 2_000_000 in, so it plays from the point where the target used
        // to start.
        assertEquals(2_000_000L, music.timeClipStart)
        // The filter at 2_500_000 shifts by 2_000_000 to 500_000; the one at 5_500_000, past the
        // target's end, is no longer present.
        assertEquals(listOf(500_000L), out.tracks.first { it.trackType == NLETrackType.AUDIO }.filters.map { it.startTime })
        // the source model is left as it was
        assertEquals(2, model.tracks.first { it.mainTrack }.slots.size)
    }

    @Test
    fun bgAudioChainMergesAllMusicIntoOneTrack() {
        val app = RuntimeEnvironment.getApplication()
        val model = NLEModel().apply {
            addTrack(NLETrack().apply { trackType = NLETrackType.VIDEO; mainTrack = true; addSlot(videoSlot(0, 4_000_000)) })
            listOf("a.mp3", "b.mp3").forEach { name ->
                val file = File(app.filesDir, name).apply { writeText(name) }
                addTrack(NLETrack().apply {
                    trackType = NLETrackType.AUDIO
                    addSlot(NLETrackSlot().apply {
                        startTime = 0
                        endTime = 4_000_000
                        mainSegment = NLESegmentAudio().apply {
                            avFile = NLEResourceAV().apply { resourceFile = file.absolutePath }
                            timeClipEnd = 4_000_000
                        }
                    })
                })
            }
        }

        val out = ModelConvertor.Builder(model)
            .addPrepareChain(BgAudioChain(app, File(app.filesDir, "bg_chain").absolutePath, "chain-1"))
            .execute()

        val audio = out.tracks.filter { it.trackType == NLETrackType.AUDIO }
        // The two music tracks end up as a single audio track.
        assertEquals(1, audio.size)
        val file = File(NLESegmentAudio.dynamicCast(audio[0].slots[0].mainSegment).avFile.resourceFile)
        assertTrue(file.name, file.isFile && file.name.matches(Regex("record_bg_\\d+\\.mp3")))
    }
}
