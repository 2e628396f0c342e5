/*
 * Exercises the multi-track timeline panel end to end in Robolectric: clip layout against time,
 * tap selection, edge trimming, long-press moving, scroll seeking and keyframe taps. setUp builds
 * a main video track with clip a at 0–2 s and clip b at 2–4 s, plus the music slot "song" at
 * 0.5–3.5 s, and commits it all. It then connects a MultiTrackController to a TrackPanel with a
 * listener that sends trims and moves to the editor core at DONE level and turns user scrolls into
 * player seeks. Tests dispatch touches to the panel at screen positions derived from times by x
 * and sx. refresh pushes the model to the controller and lets the main looper settle.
 */
package com.ss.ugc.android.editor.track

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.main.CKEditorPlayground
import com.ss.ugc.android.editor.main.createTrackPanelListener
import com.ss.ugc.android.editor.track.control.MultiTrackController
import com.ss.ugc.android.editor.track.data.SelectType
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup
import com.ss.ugc.android.editor.track.viewmodels.CKTrackPanelViewModel
import com.ss.ugc.android.editor.track.widget.FrameScroller
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.ss.ugc.android.editor.track.widget.TrackConfig
import java.time.Duration
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiTrackControllerTrackTest {
    private lateinit var editorContext: NLEEditorContext
    private lateinit var panel: TrackPanel
    private lateinit var controller: MultiTrackController
    /**
     * Every onSegmentSelect call in order; the tests read the last one.
     */
    private val selections = mutableListOf<Pair<NLETrackSlot?, SelectType>>()
    /**
     * Counts the moves that reached the listener; a refused move leaves it unchanged.
     */
    private var moves = 0

    /**
     * Places a video slot at start..end whose segment plays the first end − start µs of a 10 s
     * file. For example, clip(path, 2_000_000, 4_000_000) plays 0..2 s of the file.
     */
    private fun clip(path: String, start: Long, end: Long) = NLETrackSlot().apply {
        mainSegment = NLESegmentVideo().apply {
            setAVFile(NLEResourceAV().apply { resourceFile = path; resourceType = NLEResType.VIDEO; duration = 10_000_000 })
            timeClipStart = 0
            timeClipEnd = end - start
        }
        startTime = start
        endTime = end
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        editorContext = ContextProvider.get(activity)
        editorContext.init(activity.filesDir.path, null)
        editorContext.getNLEModel().addTrack(NLETrack().apply {
            mainTrack = true
            extraTrackType = com.bytedance.ies.nle.editor_jni.NLETrackType.VIDEO
            addSlot(clip("/media/a.mp4", 0, 2_000_000).apply { name = "a" })
            addSlot(clip("/media/b.mp4", 2_000_000, 4_000_000).apply { name = "b" })
        })
        // slots are told apart by name, as the engine names them
        editorContext.editor.addAudioTrack(AudioParam("song", "/music/song.mp3", 500_000, 3_500_000))?.name = "song"
        // One commit records the whole setup as the base state, so each later trim or move becomes
        // its own undo step.
        editorContext.nleEditor.commitDone()

        panel = TrackPanel(activity)
        activity.setContentView(panel)
        val viewModel = ViewModelProvider(activity).get(CKTrackPanelViewModel::class.java)
        // The controller works over this panel and the activity's CKTrackPanelViewModel.
        controller = MultiTrackController(activity, panel, viewModel)
        // What the editor screen's listener does: edits go through the editor core, user scrolls seek;
        // keyframes go to the screen's own listener.
        val screen = createTrackPanelListener(CKEditorPlayground(activity), panel)
        // Trims and moves go directly to the editor core with CommitLevel.DONE, so each gesture is
        // one undoable commit.
        val actions = object : TrackPanelActionListener {
            override fun onClipEnd(slot: NLETrackSlot, startDiff: Long, duration: Long) {
                editorContext.editor.clipTrackSlot(slot, startDiff, duration, CommitLevel.DONE)
            }

            override fun onMove(fromTrackIndex: Int, toTrackIndex: Int, slot: NLETrackSlot, newStart: Long,
                                curPosition: Long, newDuration: Long, isInsert: Boolean) {
                moves++
                editorContext.editor.moveTrackSlot(fromTrackIndex, toTrackIndex, slot, newStart, curPosition, newDuration, isInsert, CommitLevel.DONE)
            }

            override fun onVideoPositionChanged(seekInfo: SeekInfo) {
                // Only positions from the user seek. The position is in µs and seek takes ms, so
                // 1_000_000 µs seeks to 1000.
                if (seekInfo.isFromUser) editorContext.player.seek(seekInfo.position / 1000)
            }

            // Keyframe selection is handed to the screen listener created above.
            override fun onKeyframeSelected(slot: NLETrackSlot?) = screen.onKeyframeSelected(slot)

            override fun getSelectedKeyframe() = screen.getSelectedKeyframe()
        }
        controller.setListener(object : TrackPanelControlListener {
            override val trackPanelListener = actions
            override fun onSegmentSelect(track: NLETrack?, slot: NLETrackSlot?, selectType: SelectType) {
                selections.add(slot to selectType)
            }
        })
        // The first refresh lays out the committed model before any test touches the panel.
        refresh()
    }

    private fun refresh() {
        // onNLEChange rebuilds the tracks from the model, and 100 ms of looper time lets posted
        // layout work run.
        controller.onNLEChange(editorContext.getNLEModel())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Where time [timeUs] is on the timeline's content, and on screen at the current scroll. */
    private fun x(timeUs: Long) = TrackGroup.paddingHorizontal + (timeUs / 1000f * TrackConfig.PX_MS).roundToInt()

    /**
     * Subtracts the scroller's current offset. For example, with the play head at 2 s, scrollX is
     * 2000 × PX_MS, so sx(2_000_000) is paddingHorizontal up to rounding.
     */
    private fun sx(timeUs: Long) = (x(timeUs) - panel.findViewById<FrameScroller>(R.id.frameScroller).scrollX).toFloat()

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Each event is obtained at the current uptime, dispatched through the whole panel and
        // then recycled.
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        panel.dispatchTouchEvent(event)
        event.recycle()
    }

    /**
     * A down, an optional wait, two moves (halfway, then the target) and an up, all at the same y.
     */
    private fun drag(fromX: Float, toX: Float, y: Float, longPress: Boolean = false) {
        touch(MotionEvent.ACTION_DOWN, fromX, y)
        // Waiting past the long-press timeout plus 50 ms turns the drag into a move of the slot
        // rather than a scroll or a trim.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50L))
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y)
        touch(MotionEvent.ACTION_MOVE, toX, y)
        touch(MotionEvent.ACTION_UP, toX, y)
    }

    /**
     * The vertical middle of the first sub-track row, where the music slot sits.
     */
    private val subRowY: Float
        get() = panel.findViewById<TrackGroup>(R.id.subTrackGroup).top + TrackConfig.SUB_TRACK_HEIGHT / 2f

    /**
     * The audio track's slots in time order. After "tail" is added, index 1 is that slot.
     */
    private fun audioSlot() = editorContext.getNLEModel().tracks.first { it.trackType == com.bytedance.ies.nle.editor_jni.NLETrackType.AUDIO }.sortedSlots

    @Test
    fun twoClipsAndAMusicTrackAreLaidOutAtTheirTimes() {
        val main = panel.findViewById<MultiTrackLayout>(R.id.multiTrack)
        val sub = panel.findViewById<TrackGroup>(R.id.subTrackGroup)

        // Each main clip spans x(start) to x(end), so b's left edge equals a's right edge at x(2
        // s).
        assertEquals(listOf(x(0) to x(2_000_000), x(2_000_000) to x(4_000_000)),
            (0 until main.childCount).map { main.getChildAt(it).left to main.getChildAt(it).right })
        // The music appears as the only child of the sub-track group, spanning 0.5–3.5 s.
        assertEquals(1, sub.childCount)
        assertEquals(x(500_000) to x(3_500_000), sub.getChildAt(0).left to sub.getChildAt(0).right)
    }

    @Test
    fun tappingAMusicSlotSelectsItAndDraggingItsEndTrimsTheClipAsOneUndoPoint() {
        val music = audioSlot().single()
        // With the play head at 2 s, the tap at sx(2_000_000) on the sub row lands on the music,
        // which covers 0.5–3.5 s.
        panel.updatePlayState(PlayPositionState(2_000_000))
        touch(MotionEvent.ACTION_DOWN, sx(2_000_000), subRowY)
        touch(MotionEvent.ACTION_UP, sx(2_000_000), subRowY)
        assertSame(music, selections.last().first)
        assertEquals(SelectType.USER_CLICK, selections.last().second)
        // with the music selected, the clip under the play head is still the current one
        assertEquals(1 to "b", panel.getCurrentSlotInfo().let { it.index to it.slot?.name })

        // drag the right edge 1 s back
        val edge = sx(3_500_000) - TrackConfig.HANDLE_WIDTH / 2f
        // The touch starts half a handle width inside the right edge at 3.5 s and moves 1000 ×
        // PX_MS pixels left, which is 1 s.
        drag(edge, edge - TrackConfig.PX_MS * 1000, subRowY)

        val audio = NLESegmentAudio.dynamicCast(audioSlot().single().mainSegment)
        // Trimming 1 s off the end moves the end time from 3.5 s to 2.5 s and sets the segment's
        // timeClipEnd to 2 s, one second less than the 3 s the slot spanned.
        assertEquals(2_500_000L, audioSlot().single().endTime)
        assertEquals(2_000_000L, audio.timeClipEnd)
        // A single undo restores 3.5 s, so the whole trim was one commit.
        assertTrue(editorContext.nleEditor.undo())
        assertEquals(3_500_000L, audioSlot().single().endTime)
    }

    @Test
    fun aMusicSlotMovedOntoAnotherIsRefusedAndOneMovedToAFreePlaceIsCommitted() {
        // A second music slot at 4–5 s, which starts after "song" ends at 3.5 s.
        editorContext.editor.addAudioTrack(AudioParam("tail", "/music/tail.mp3", 4_000_000, 5_000_000))?.name = "tail"
        editorContext.nleEditor.commitDone()
        refresh()
        panel.updatePlayState(PlayPositionState(4_000_000))
        // The touch starts in the middle of "tail".
        val startX = sx(4_500_000)

        // 1 s back would cover the first music's end (3.5 s)
        drag(startX, startX - TrackConfig.PX_MS * 1000, subRowY, longPress = true)
        // The refused move never reaches onMove, and the start stays at 4 s.
        assertEquals(0, moves)
        assertEquals(4_000_000L, audioSlot()[1].startTime)

        // Moving 1 s forward to 5–6 s overlaps nothing, so exactly one move is committed with a
        // start of 5 s.
        drag(startX, startX + TrackConfig.PX_MS * 1000, subRowY, longPress = true)
        assertEquals(1, moves)
        assertEquals(5_000_000L, audioSlot()[1].startTime)
    }

    @Test
    fun scrollingTheTimelineSeeksThePlayerAndPlayingScrollsIt() {
        // A plain drag scrolls the timeline. Moving 1000 × PX_MS pixels left advances time by 1 s,
        // so the player is at 1000 ms.
        drag(200f, 200f - TrackConfig.PX_MS * 1000, 350f)
        assertEquals(1000L, editorContext.player.curPosition())

        panel.updatePlayState(PlayPositionState(3_000_000))
        // Playback drives the scroll: at 3 s, scrollX is 3000 × PX_MS, rounded.
        assertEquals((3000 * TrackConfig.PX_MS).roundToInt(), panel.findViewById<FrameScroller>(R.id.frameScroller).scrollX)
    }

    @Test
    fun theSelectedClipShowsItsKeyframesAndATapOnOneSelectsItAndMovesThePlayHeadThere() {
        val clip = editorContext.getNLEModel().tracks.first { it.mainTrack }.sortedSlots[0]
        editorContext.selectedTrackSlot = clip
        // Keyframes are added on the selected clip a at 0.5 s and 1.5 s by seeking there first;
        // seek takes ms.
        listOf(500L, 1500L).forEach { editorContext.player.seek(it); editorContext.keyframeEditor.addOrUpdateKeyframe() }
        refresh()
        val segment = panel.findViewById<MultiTrackLayout>(R.id.multiTrack).getChildAt(0)
        // The middle of the main track row, measured from the scroller's top.
        val rowY = panel.findViewById<FrameScroller>(R.id.frameScroller).top + TrackConfig.TRACK_HEIGHT / 2f
        // A tap is a drag that starts and ends at the same point.
        fun tap(timeUs: Long) = drag(sx(timeUs), sx(timeUs), rowY)
        // Draws the segment onto an offscreen bitmap and reads back the circles recorded by the
        // shadow canvas, which are the keyframe markers.
        fun drawn() = Canvas(Bitmap.createBitmap(segment.width, segment.height, Bitmap.Config.ARGB_8888)).let { canvas ->
            segment.draw(canvas)
            (0 until shadowOf(canvas).circlePaintHistoryCount).map { shadowOf(canvas).getDrawnCircle(it) }
        }

        tap(1_000_000)
        // Markers sit at the keyframe times in segment-local pixels: 500 × PX_MS and 1500 × PX_MS.
        assertEquals(listOf(500 * TrackConfig.PX_MS, 1500 * TrackConfig.PX_MS), drawn().map { it.centerX })
        tap(500_000)
        // Tapping the 0.5 s marker selects the first keyframe and seeks the player to 500 ms.
        assertSame(clip.keyframes[0], editorContext.keyframeEditor.selectKeyframe.value)
        assertEquals(500L, editorContext.player.curPosition())
        // The selected marker is drawn yellow and the other one white.
        assertEquals(listOf(Color.YELLOW, Color.WHITE), drawn().map { it.paint.color })
        tap(1_000_000)
        // A tap at 1 s, away from both markers, clears the selected keyframe.
        assertEquals(null, editorContext.keyframeEditor.selectKeyframe.value)
    }
}
