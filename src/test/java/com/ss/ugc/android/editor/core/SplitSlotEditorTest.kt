/*
 * Builds an editor context on a bare activity holding one selected main-track video clip. The clip
 * plays 1 s to 5 s of its file at 2x, so it lasts 2 s on the timeline. The tests split at the
 * playhead, are refused at the clip edge, split and then delete through the editor handler, and
 * ask for a freeze with nothing selected.
 */
package com.ss.ugc.android.editor.core

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.StateCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplitSlotEditorTest {
    private lateinit var editorContext: NLEEditorContext
    private lateinit var clip: NLETrackSlot

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        editorContext = ContextProvider.get(activity)
        editorContext.init(activity.filesDir.path, null)
        // a 4 s window (1 s .. 5 s of the file) played at 2x: 2 s on the timeline
        clip = NLETrackSlot().apply {
            mainSegment = NLESegmentVideo().apply {
                setAVFile(NLEResourceAV().apply { resourceFile = "/media/a.mp4"; resourceType = NLEResType.VIDEO })
                timeClipStart = 1_000_000
                timeClipEnd = 5_000_000
                absSpeed = 2f
            }
            endTime = 2_000_000
        }
        editorContext.getMainTrack().addSlot(clip)
        // Commits the clip as the starting point of the history, so canUndo afterwards reflects
        // only the split.
        editorContext.nleEditor.commitDone()
        // Split and freeze act on the selected track and slot, so both are set here.
        editorContext.selectedTrack = editorContext.getMainTrack()
        editorContext.selectedTrackSlot = clip
    }

    @Test
    fun splitAtThePlayheadCutsTheClipWindowAtTheSourceTime() {
        // The player seeks in milliseconds; 500 ms becomes 500_000 µs on the timeline.
        editorContext.player.seek(500)

        assertTrue(NLESupportUtils.spiltSlot(editorContext, CommitLevel.DONE))

        val (first, second) = editorContext.getMainTrack().sortedSlots
        val a = NLESegmentVideo.dynamicCast(first.mainSegment)
        val b = NLESegmentVideo.dynamicCast(second.mainSegment)
        // Trace: 0.5 s on the timeline at 2x is 1 s of source after the window start of 1 s, so
        // the cut falls at 2 s of the file. The first part keeps 0–0.5 s and the window 1–2 s; the
        // second part gets 0.5–2 s and the window 2–5 s.
        assertEquals(500_000L, first.endTime)
        assertEquals(2_000_000L, a.timeClipEnd)
        assertEquals(500_000L, second.startTime)
        assertEquals(2_000_000L, second.measuredEndTime)
        assertEquals(2_000_000L, b.timeClipStart)
        assertNotEquals(first.uuid, second.uuid)
        assertTrue(editorContext.canUndo())
    }

    @Test
    fun playheadOnTheClipEdgeSplitsNothing() {
        // 0 is the clip's own start, so there is nothing to cut and the track keeps its single
        // slot.
        editorContext.player.seek(0)

        assertFalse(NLESupportUtils.spiltSlot(editorContext, CommitLevel.DONE))
        assertEquals(1, editorContext.getMainTrack().slots.size)
    }

    @Test
    fun trackHandlerSplitsTheSelectedClipThenDeletesOnePart() {
        editorContext.player.seek(500)

        assertTrue(editorContext.editor.splitVideo(CommitLevel.DONE))
        val second = editorContext.getMainTrack().sortedSlots[1]
        editorContext.editor.deleteVideo(second, CommitLevel.DONE)

        // The remaining first part still has the original uuid, so the split gives the new id to
        // the second part only.
        assertEquals(listOf(clip.uuid), editorContext.getMainTrack().slots.map { it.uuid })
    }

    @Test
    fun freezeWithNoClipSelectedIsRefused() {
        editorContext.selectedTrackSlot = null

        // freezeFrame suspends, so runBlocking waits for its StateCode; CommitLevel.NONE records
        // nothing.
        assertEquals(StateCode.NOT_SELECT_SLOT, runBlocking { editorContext.editor.freezeFrame(3000, CommitLevel.NONE) })
    }
}
