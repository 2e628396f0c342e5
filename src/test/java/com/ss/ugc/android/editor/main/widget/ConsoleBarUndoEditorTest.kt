/*
 * Checks the default console bar view against the editor's undo stack and play state. The first
 * test commits one clip, splits it at 1 s, connects the bar through the console bar service, and
 * clicks the undo icon. It expects the split to be undone, the undo listener to be called around
 * the undo, and the undo and redo icons to follow the new stack state. The other tests check that
 * the play icon sends PLAY or PAUSE according to the view model's play state, and that the view
 * builds when given an exceed-limit icon attribute.
 */
package com.ss.ugc.android.editor.main.widget

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.components.base.api.IConsoleBarService
import com.ss.ugc.android.editor.components.base.console.ConsoleBarEvent
import com.ss.ugc.android.editor.components.base.console.PlayViewState
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLESupportUtils
import com.ss.ugc.android.editor.core.addUndoRedoListener
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.listener.OnUndoRedoListener
import com.ss.ugc.android.editor.core.listener.Operation
import com.ss.ugc.android.editor.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsoleBarUndoEditorTest {

    @Test
    fun undoOnTheConsoleBarRestoresTheSlotSplitAndEnablesRedo() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val editorContext = ContextProvider.get(activity)
        editorContext.init(activity.filesDir.path, null)
        val clip = NLETrackSlot().apply {
            mainSegment = NLESegmentVideo().apply {
                setAVFile(NLEResourceAV().apply { resourceFile = "/media/a.mp4"; resourceType = NLEResType.VIDEO })
                timeClipEnd = 2_000_000
            }
            endTime = 2_000_000
        }
        editorContext.getMainTrack().addSlot(clip)
        editorContext.nleEditor.commitDone()
        editorContext.selectedTrack = editorContext.getMainTrack()
        editorContext.selectedTrackSlot = clip
        // seek takes milliseconds, so the play head is at 1 s, inside the 2 s clip.
        editorContext.player.seek(1000)
        // The selected track, slot and play head are all set before the split, which commits at
        // DONE level as a single undo step and turns one slot into two.
        assertTrue(NLESupportUtils.spiltSlot(editorContext, CommitLevel.DONE))
        assertEquals(2, editorContext.getMainTrack().slots.size)

        val view = CKDefaultConsoleBarView(activity)
        val service = ServiceManager.getService(IConsoleBarService::class.java)
        // init connects the service's console bar to this view, and consoleBar is only read after
        // that.
        service.init(activity, view)
        val bar = service.consoleBar!!
        val ops = ArrayList<String>()
        // The listener records each before and after call as text, so that order, operation and
        // success flag can be compared in one assert.
        addUndoRedoListener(editorContext, object : OnUndoRedoListener {
            override fun before(op: Operation) { ops.add("before $op") }
            override fun after(op: Operation, succeed: Boolean) { ops.add("after $op $succeed") }
        })
        // The undo flag is set directly so that the icon is enabled when it is clicked.
        bar.viewModel.undoViewEnabled.value = true

        view.findViewById<View>(R.id.iv_editor_pre).performClick()

        assertEquals(1, editorContext.getMainTrack().slots.size)
        assertEquals(listOf("before UNDO", "after UNDO true"), ops)
        assertEquals(ConsoleBarEvent.UNDO, bar.viewModel.consoleBarEvent.value)
        // the clip's addition is the first recorded state, nothing before it to undo; the split can be redone
        assertFalse(view.findViewById<View>(R.id.iv_editor_pre).isEnabled)
        // iv_editor_behind is the redo icon; it becomes enabled once an undone step can be redone.
        assertTrue(view.findViewById<View>(R.id.iv_editor_behind).isEnabled)
    }

    @Test
    fun playControlAsksForPauseWhilePlayingAndShowsThePlayState() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = CKDefaultConsoleBarView(activity)
        val service = ServiceManager.getService(IConsoleBarService::class.java)
        service.init(activity, view)
        val viewModel = service.consoleBar!!.viewModel
        val play = view.findViewById<View>(R.id.iv_play)

        // With the initial play state, a click asks for PLAY.
        play.performClick()
        assertEquals(ConsoleBarEvent.PLAY, viewModel.consoleBarEvent.value)

        // Setting the state to PLAY activates the icon, and the next click asks for PAUSE instead.
        viewModel.playViewState.value = PlayViewState.PLAY
        assertTrue(play.isActivated)
        play.performClick()
        assertEquals(ConsoleBarEvent.PAUSE, viewModel.consoleBarEvent.value)
    }

    @Test
    fun anExceedLimitIconInTheLayoutBuildsTheBar() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The attribute points at a framework drawable. The test only checks that the bar's layout
        // was inflated with it set.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.exceedLimitViewSrc, "@android:drawable/ic_media_play").build()

        assertTrue(CKDefaultConsoleBarView(activity, attrs).findViewById<View>(R.id.iv_play) != null)
    }
}
