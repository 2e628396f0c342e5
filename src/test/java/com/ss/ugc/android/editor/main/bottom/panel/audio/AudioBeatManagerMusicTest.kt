/*
 * Checks AudioBeatManager's automatic beat detection against LocalAlgorithmsServer. A 3 s wav with
 * clicks at 0.5, 1.25 and 2.0 s must come back as those times after one server request, then twice
 * more without another request, once after lruCache is emptied. The server is stopped and editor
 * statics reset in finally, so both are released even when an assert fails.
 */
package com.ss.ugc.android.editor.main.bottom.panel.audio

import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.components.music.MusicTestKit
import com.ss.ugc.android.editor.components.music.resetEditorStatics
import com.ss.ugc.android.editor.main.init.AlgorithmsService
import com.ss.ugc.android.editor.main.init.DefaultNetwork
import com.ss.ugc.android.editor.server.LocalAlgorithmsServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioBeatManagerMusicTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun beatsOfClicksComeBackAtTheirTimesThenFromTheCaches() {
        val server = LocalAlgorithmsServer().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // Points the algorithms service at the local server before the SDK is set up with
            // DefaultNetwork.
            AlgorithmsService.host = server.host
            EditorSDK.getInstance().init(EditorConfig.Builder().context(app).netWorker(DefaultNetwork("", "")).builder(), true)
            val wav = MusicTestKit.writeWav(File(tmp.root, "clicks.wav"), 3.0, clicksAt = listOf(0.5, 1.25, 2.0))
            val manager = AudioBeatManager.getInstance(app)

            val beats = runBlocking { manager.getAutoAudioBeats(wav.absolutePath) }
            // Both parts of the pair list the click times in seconds, joined by commas.
            assertEquals("0.5,1.25,2.0" to "0.5,1.25,2.0", beats)
            assertEquals(1, server.requests.size)

            assertEquals(beats, runBlocking { manager.getAutoAudioBeats(wav.absolutePath) })
            manager.lruCache.evictAll()
            // Still one request after evictAll, so the result is also kept somewhere beyond
            // lruCache.
            assertEquals(beats, runBlocking { manager.getAutoAudioBeats(wav.absolutePath) })
            assertEquals(1, server.requests.size)
        } finally {
            server.stop()
            resetEditorStatics()
        }
    }
}
