/*
 * Runs a Robolectric test that plays a 10-second silent WAV in a VideoView carrying the interact
 * and short-video progress-bar layers, with ext info JSON bound to it. It waits until the duration
 * is known, pauses and seeks to 6 s. It waits for the seek bar to reach 60, prints the title, like
 * and progress texts, then clicks the comment button and stops. idleUntil lets real time pass
 * between looper runs, polling every 10 ms, since playback progresses outside the looper.
 */
package com.bytedance.volc.vod.scenekit.example

import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.volc.vod.scenekit.R
import com.bytedance.volc.vod.scenekit.ui.video.layer.InteractLayer
import com.bytedance.volc.vod.scenekit.ui.video.scene.shortvideo.layer.ShortVideoProgressBarLayer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.system.exitProcess

/** Writes [seconds] of silence as 8 kHz mono 16-bit PCM WAV. */
fun writeSilentWav(file: File, seconds: Int): File {
    // 8000 samples per second times 2 bytes each, so 10 seconds gives 160000 bytes.
    val dataSize = 8000 * 2 * seconds
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The RIFF size counts everything after its own 8 bytes: 36 further header bytes plus the
        // data.
        put("RIFF".toByteArray()); putInt(36 + dataSize); put("WAVE".toByteArray())
        // fmt chunk of 16 bytes: PCM format 1, one channel, 8000 Hz, byte rate 16000 (8000 × 2),
        // block align 2, 16 bits per sample.
        put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(dataSize)
    }
    // Zero-filled samples are the silence.
    file.writeBytes(header.array() + ByteArray(dataSize))
    return file
}

/** Runs the main looper until [done] holds, or fails after [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // check throws IllegalStateException once the wall-clock deadline passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A video view on the activity's screen with the interact and progress layers, bound to [media]. */
fun openVideo(activity: ComponentActivity, media: File, extInfo: JSONObject): VideoView {
    val videoView = VideoView(activity)
    activity.setContentView(videoView)
    videoView.layerHost().addLayer(InteractLayer())
    videoView.layerHost().addLayer(ShortVideoProgressBarLayer())
    videoView.bindDataSource(MediaSource("clip", media.toURI().toString()))
    videoView.layerHost().layers().forEach { it.show() }
    videoView.bindExtInfo(extInfo)
    return videoView
}

@RunWith(RobolectricTestRunner::class)
class VideoLayersExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val info = JSONObject("""{"likeCount":"12","commentCount":"3","collectCount":"5","sharCount":"1",
            "label":"@sea","description":"Waves at dawn","hasLike":true}""")
        // 10 seconds at 8 kHz gives 160000 data bytes after the 44-byte header.
        val videoView = openVideo(activity, writeSilentWav(File(activity.cacheDir, "clip.wav"), 10), info)
        videoView.interactAble = VideoView.InteractAble { btn, ext -> println("button $btn with $ext") }
        videoView.startPlayback()
        // A positive duration is the sign that the media has been prepared.
        idleUntil { videoView.getDuration() > 0 }
        videoView.pausePlayback()
        videoView.seekTo(6_000)
        val seekBar = videoView.findViewById<SeekBar>(R.id.seekBar)
        // The expected 60 is tied to the 6000 ms seek and the 10-second clip; changing either
        // changes the value to wait for.
        idleUntil { seekBar.progress == 60 }
        println("title ${videoView.findViewById<TextView>(R.id.inter_title).text}, likes ${videoView.findViewById<TextView>(R.id.btn_like_txt).text}" +
            ", liked ${videoView.findViewById<android.view.View>(R.id.btn_like).isSelected}")
        println("after seeking to 6 s: progress ${seekBar.progress} of ${seekBar.max}, played ${videoView.findViewById<TextView>(R.id.text1).text}")
        videoView.findViewById<android.view.View>(R.id.btn_comment).performClick()
        videoView.stopPlayback()
    }
}

fun main() {
    val result = JUnitCore.runClasses(VideoLayersExample::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
