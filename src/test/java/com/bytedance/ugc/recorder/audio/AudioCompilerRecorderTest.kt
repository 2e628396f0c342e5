/*
 * Checks AudioCompiler, which compiles a model's music tracks into one mp3 in a work folder. The
 * file is named record_bg_ followed by digits, and its path is stored in AudioCacheManager under
 * the given model id. A model with no music gives an empty path.
 */
package com.bytedance.ugc.recorder.audio

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioCompilerRecorderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds one audio track per file, each a single slot from 0 to 3_000_000 at volume 1 and
     * speed 1; with no files the model has no tracks.
     */
    private fun model(vararg musicFiles: File) = NLEModel().apply {
        musicFiles.forEach { f ->
            addTrack(NLETrack().apply {
                trackType = NLETrackType.AUDIO
                addSlot(NLETrackSlot().apply {
                    startTime = 0
                    endTime = 3_000_000
                    mainSegment = NLESegmentAudio().apply {
                        avFile = NLEResourceAV().apply { resourceFile = f.absolutePath }
                        timeClipStart = 0
                        timeClipEnd = 3_000_000
                        volume = 1f
                        absSpeed = 1f
                    }
                })
            })
        }
    }

    @Test
    fun musicTracksAreCompiledIntoOneMp3AndCached() {
        val music = File(app.filesDir, "song.mp3").apply { writeText("song") }
        val work = File(app.filesDir, "bg_work").absolutePath

        // runBlocking keeps the test thread waiting until compilerAudio has produced its path.
        val path = runBlocking { AudioCompiler(app, work, model(music), "model-1").compilerAudio(true) }

        assertTrue(path, File(path).name.matches(Regex("record_bg_\\d+\\.mp3")))
        assertTrue(File(path).isFile)
        assertEquals(path, AudioCacheManager.getInstance(app).getAudioCacheById("model-1"))
    }

    @Test
    fun modelWithoutMusicGivesAnEmptyPath() {
        val path = runBlocking { AudioCompiler(app, File(app.filesDir, "bg_none").absolutePath, model(), "model-2").compilerAudio(true) }
        assertEquals("", path)
    }
}
