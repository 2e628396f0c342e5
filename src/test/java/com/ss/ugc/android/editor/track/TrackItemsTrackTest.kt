/*
 * Covers two track widgets outside the full panel. The first test builds an AudioItemViewV2 over a
 * slot with an audio file and beat extras, and gives it a painter that records the beat sets it is
 * asked to draw. It waits up to 5 s for the wave points to load, then lays the view out and draws
 * it once. The second test sets up an AdjustTimeTrackPanel as inflation would, gives it a 4 s clip
 * with a 1–3 s window, drags the end handle, and reads the window reported to its callback.
 */
package com.ss.ugc.android.editor.track

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.control.AudioBeatModel
import com.ss.ugc.android.editor.track.control.AudioBeatsHelper
import com.ss.ugc.android.editor.track.fuctiontrack.audio.AudioItemViewV2
import com.ss.ugc.android.editor.track.fuctiontrack.audio.IAudioDecoratePainter
import com.ss.ugc.android.editor.track.lite.AdjustTimeTrackPanel
import com.ss.ugc.android.editor.track.lite.AdjustTimeVideoTrack
import com.ss.ugc.android.editor.track.widget.TrackConfig
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackItemsTrackTest {
    /**
     * One activity per test instance, created when JUnit constructs the class.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun anAudioItemShowsTheFilesWavePointsOverItsLengthAndTheChosenBeats() {
        // a 3 s file whose samples all sit at half scale
        val file = File(activity.filesDir, "song.pcm").apply { writeBytes(ByteArray(3000) { 64 }) }
        val slot = NLETrackSlot().apply {
            mainSegment = NLESegmentAudio().apply {
                setAVFile(NLEResourceAV().apply { resourceFile = file.path; resourceType = NLEResType.AUDIO; duration = 3_000_000 })
                timeClipEnd = 3_000_000
            }
            endTime = 3_000_000
            setExtra(AudioBeatsHelper.EXTRA_BEAT_MODEL, AudioBeatModel.BEAT_MODEL_I.name)
            setExtra(AudioBeatsHelper.EXTRA_BEATS_I, "500000,1500000")
            setExtra(AudioBeatsHelper.EXTRA_BEATS_II, "250000")
            setExtra(AudioBeatsHelper.EXTRA_MANUAL_BEATS, "1500000,2000000")
        }
        val drawnBeats = mutableListOf<Set<Long>>()
        val view = AudioItemViewV2(activity)
        // The painter only records beat sets; the wave drawing and the start offset are ignored.
        view.painter = object : IAudioDecoratePainter {
            override fun setStartOffset(start: Float, speed: Float) {}
            override fun drawBeats(canvas: Canvas, rect: RectF, beats: Set<Long>, scale: Float, color: Int) {
                drawnBeats.add(beats.toSet())
            }
            override fun drawWave(canvas: Canvas, rect: RectF, wavePoints: List<Pair<Long, Float>>, scale: Float, color: Int) {}
        }

        view.setSegment(slot)
        val deadline = SystemClock.uptimeMillis() + 5000
        // Wave points arrive asynchronously, so the loop sleeps and drains the main looper until
        // points appear or 5 s pass.
        while (view.allWavePoints.isEmpty() && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // An exact 150 by 36 px measure and layout give the single draw call a size to paint into.
        view.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(36, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 150, 36)
        view.draw(Canvas(Bitmap.createBitmap(150, 36, Bitmap.Config.ARGB_8888)))

        // one point per 30 ms, spread evenly over the file
        assertEquals(100, view.allWavePoints.size)
        // 100 points at 30 ms steps cover 3 s. The first is at 0 with 0.5 amplitude, and the last
        // is at 99 × 30 ms = 2.97 s.
        assertEquals(0L to 0.5f, view.allWavePoints.first())
        assertEquals(2_970_000L, view.allWavePoints.last().first)
        assertEquals(setOf(500_000L, 1_500_000L, 2_000_000L), drawnBeats.last())
    }

    @Test
    fun theLitePanelReportsTheClipWindowItsEndHandleWasDraggedTo() {
        // as when a layout inflates it
        val panel = AdjustTimeTrackPanel(activity)
        // onFinishInflate is not public, so it is reached by reflection with isAccessible set.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(panel)
        var window: Pair<Long, Long>? = null
        panel.panelActionListener = object : AdjustTimeTrackPanel.AdjustTrackActionCallback {
            override fun onVideoPositionChanged(seekInfo: SeekInfo) {}
            override fun onClipChanged(startClip: Long, endClip: Long) { window = startClip to endClip }
            override fun onPositionChanged(position: Float) {}
        }
        val clip = NLETrackSlot().apply {
            mainSegment = NLESegmentVideo().apply {
                setAVFile(NLEResourceAV().apply { resourceFile = "/media/a.mp4"; resourceType = NLEResType.VIDEO; duration = 4_000_000 })
                timeClipEnd = 4_000_000
            }
            endTime = 4_000_000
        }
        panel.updateTrack(NLETrack().apply { mainTrack = true; addSlot(clip) })
        // The window slot spans 1–3 s of the 4 s clip; only its start and end times are set.
        panel.initTimeClip(NLETrackSlot().apply { startTime = 1_000_000; endTime = 3_000_000 })
        val track = panel.findViewById<AdjustTimeVideoTrack>(R.id.adjust_time_track)
        // Track x starts one handle width in, so xOf(t) = handle + t / 1000 × PX_MS. For example,
        // 3 s maps to handle + 3000 × PX_MS.
        val handle = activity.resources.getDimensionPixelSize(R.dimen.track_handle_width)
        fun xOf(timeUs: Long) = handle + timeUs / 1000f * TrackConfig.PX_MS

        // drag the end handle from 3 s to 2 s
        val now = SystemClock.uptimeMillis()
        // The down lands half a handle width to the right of the 3 s mark, inside the end handle.
        // The move and the up are at the 2 s mark.
        listOf(
            MotionEvent.ACTION_DOWN to xOf(3_000_000) + handle / 2f,
            MotionEvent.ACTION_MOVE to xOf(2_000_000),
            MotionEvent.ACTION_UP to xOf(2_000_000)
        ).forEach { (action, x) ->
            MotionEvent.obtain(now, now, action, x, 10f, 0).also { track.dispatchTouchEvent(it) }.recycle()
        }

        val (start, end) = window!!
        assertEquals(1_000_000L, start)
        // The start stays at 1 s. The end must be 2 s within one pixel's worth of time, 1000 /
        // PX_MS µs, because touch positions resolve to pixels.
        assertEquals(2_000_000.0, end.toDouble(), 1000.0 / TrackConfig.PX_MS)
    }
}
