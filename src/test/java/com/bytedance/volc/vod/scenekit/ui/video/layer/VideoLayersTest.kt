/*
 * Checks two player layers and a page transformer on a video view that openVideo builds around a
 * silent WAV. The first test plays the clip, seeks and reads the progress layer's seek bar and
 * time label. The second passes a JSON info object to the interact layer, checks the counts, title
 * and ad views it fills in, and records button taps through InteractAble. It then shows how
 * ZoomOutPageTransformer changes the alpha of the layer host as the page moves.
 */
package com.bytedance.volc.vod.scenekit.ui.video.layer

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.bytedance.volc.vod.scenekit.R
import com.bytedance.volc.vod.scenekit.example.idleUntil
import com.bytedance.volc.vod.scenekit.example.openVideo
import com.bytedance.volc.vod.scenekit.example.writeSilentWav
import com.bytedance.volc.vod.scenekit.ui.widgets.load.impl.ZoomOutPageTransformer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoLayersTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * Both tests play the same silent WAV written into the cache directory.
     */
    private val media = writeSilentWav(File(activity.cacheDir, "clip.wav"), 10)

    @Test
    fun progressLayerFollowsThePlayersPositionWithoutTimeLabels() {
        val videoView = openVideo(activity, media, JSONObject())
        val seekBar = videoView.findViewById<SeekBar>(R.id.seekBar)

        videoView.startPlayback()
        // Playback has to report a duration before a seek can be shown as a position on the bar.
        idleUntil { videoView.getDuration() > 0 }
        videoView.pausePlayback()
        videoView.seekTo(4_000)
        // The bar updates asynchronously, so the test waits until it reads 40 after the 4 000 ms
        // seek instead of asserting straight after seekTo.
        idleUntil { seekBar.progress == 40 }

        // The label still receives the formatted "00:04", but it stays GONE, so this layer keeps
        // its time labels hidden while tracking the position.
        assertEquals("00:04", videoView.findViewById<TextView>(R.id.text1).text.toString())
        assertEquals(View.GONE, videoView.findViewById<TextView>(R.id.text1).visibility)
        videoView.stopPlayback()
    }

    @Test
    fun interactLayerShowsItsCountsAndTheTransformerDimsThePageLeft() {
        val info = JSONObject("""{"likeCount":"12","commentCount":"3","collectCount":"5","sharCount":"1","label":"@sea",
            "description":"Waves","ad":{"btnTxt":"Open"}}""")
        val page = openVideo(activity, media, info)
        val clicks = mutableListOf<String>()
        // The callback gets each button's name, so the list records the taps in order.
        page.interactAble = com.bytedance.playerkit.player.playback.VideoView.InteractAble { btn, _ -> clicks += btn }

        page.findViewById<View>(R.id.btn_share).performClick()
        assertEquals("12", page.findViewById<TextView>(R.id.btn_like_txt).text.toString())
        assertEquals("@sea", page.findViewById<TextView>(R.id.inter_title).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.adLayout).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.adTitle).visibility)
        // The like count and title come from the JSON given to openVideo, and the ad block is
        // shown without its title.
        assertEquals(listOf("share"), clicks)

        val transformer = ZoomOutPageTransformer()
        transformer.transformPage(page, 0f)
        // Moving the page 0.4 to the left dims the layer host to 0.3, and returning to 0 restores
        // alpha 1.
        transformer.transformPage(page, -0.4f)
        assertEquals(0.3f, page.layerHost().hostView().alpha)
        transformer.transformPage(page, 0f)
        assertEquals(1f, page.layerHost().hostView().alpha)
    }
}
