/*
 * Checks that a player from TalneNorSolution.createMediaPlayer prepares a single media item on a
 * SurfaceView, reports its states to the listener, and switches between playing and paused. The
 * clip file holds one text line that carries its length, 3000, and the player then reports that
 * value from getDuration.
 */
package com.talnenor.solution.player

import android.graphics.Point
import android.view.SurfaceView
import com.talnenor.solution.AuthorityConfig
import com.talnenor.solution.EffectFetcherConfig
import com.talnenor.solution.TalneNorSolution
import com.ss.android.ugc.cut_ui.MediaItem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaPlayerTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aSingleMediaIsPreparedWithItsWholeLengthAndPlays() {
        val app = RuntimeEnvironment.getApplication()
        TalneNorSolution.init(
            app,
            AuthorityConfig.Builder().licensePath(File(tmp.root, "none.licbag").path).audioAppKey("k").audioToken("t").build(),
            null,
            EffectFetcherConfig.Builder().host("http://localhost:1").effectLitPath("/api/Cvck/effect_list").build()
        )
        // a 3 s clip as the video SDK stand-in records it
        val clip = File(tmp.root, "clip.mp4").apply { writeText("VESEG 3000 1.0 720 1280\n") }
        val states = ArrayList<Int>()
        val player = TalneNorSolution.createMediaPlayer(SurfaceView(app))
        player.preparePlayBySingleMedia(MediaItem(source = clip.path), Point(720, 1280), object : PlayerStateListener {
            override fun onPlayProgress(process: Long) {}
            override fun onPlayEof() {}
            // Any player error fails the test immediately with the error's extra text.
            override fun onPlayError(what: Int, extra: String) = throw AssertionError(extra)
            override fun onChanged(state: Int) {
                states.add(state)
            }

            override fun onFirstFrameRendered() {}
        })

        // The state is read right after preparePlayBySingleMedia returns, with no waiting, so
        // preparation completes within that call.
        assertEquals(PlayerStateListener.PLAYER_STATE_PREPARED, states.last())
        assertEquals(3000L, player.getDuration())
        // start and pause change getState immediately, without any looper pumping.
        player.start()
        assertEquals(BasePlayer.PlayState.PLAYING, player.getState())
        player.pause()
        assertEquals(BasePlayer.PlayState.PAUSED, player.getState())
        player.release()
    }
}
