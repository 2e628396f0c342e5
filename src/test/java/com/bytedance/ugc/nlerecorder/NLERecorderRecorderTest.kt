/*
 * Checks how NLERecorder turns a model's background music into audio tracks on a VERecorder. A
 * VERecorder subclass counts tracks by watching addTrack and removeTrack. This shows a track is
 * added when a model with music is set, removed when the next model has none, and never added when
 * the music file is missing.
 */
package com.bytedance.ugc.nlerecorder

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.android.dalrivio.VERecorder
import com.ss.android.ttve.model.VETrackParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NLERecorderRecorderTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Counts the audio tracks NLERecorder adds to and removes from the recorder. */
    private class AudioTracks(dir: String) : VERecorder(dir, RuntimeEnvironment.getApplication()) {
        var count = 0
        // Only calls with type 1 are counted, and only when add gives a positive result or remove
        // gives 0.
        override fun addTrack(type: Int, params: VETrackParams?) = super.addTrack(type, params).also { if (type == 1 && it > 0) count++ }
        override fun removeTrack(type: Int, index: Int) = super.removeTrack(type, index).also { if (type == 1 && it == 0) count-- }
    }

    private fun recorder() = AudioTracks(app.filesDir.absolutePath).apply { init(null, null, null, null) }

    // no small-window video (NLEExtention reads the extra as a non-null String)
    private fun emptyModel() = NLEModel().apply { videoPath = "" }

    /**
     * One audio track with a single slot that plays the file from 0 to 5_000_000, with the clip
     * matching the slot.
     */
    private fun modelWithMusic(path: String) = emptyModel().apply {
        addTrack(NLETrack().apply {
            trackType = NLETrackType.AUDIO
            addSlot(NLETrackSlot().apply {
                startTime = 0
                endTime = 5_000_000
                mainSegment = NLESegmentAudio().apply {
                    avFile = NLEResourceAV().apply { resourceFile = path }
                    timeClipStart = 0
                    timeClipEnd = 5_000_000
                }
            })
        })
    }

    @Test
    fun backgroundMusicIsAddedThenDroppedWhenTheNextModelHasNone() {
        val music = File(app.filesDir, "bg.mp3").apply { writeText("music") }
        val veRecorder = recorder()
        val nleRecorder = NLERecorder(veRecorder)

        nleRecorder.dataSource = modelWithMusic(music.absolutePath)
        assertEquals(1, veRecorder.count)

        nleRecorder.dataSource = emptyModel()
        assertEquals(0, veRecorder.count)
    }

    @Test
    fun musicFileThatIsMissingAddsNoTrack() {
        val veRecorder = recorder()
        // The path names a file that was never written, so NLERecorder adds no track.
        NLERecorder(veRecorder).dataSource = modelWithMusic(File(app.filesDir, "gone.mp3").absolutePath)
        assertEquals(0, veRecorder.count)
    }
}
