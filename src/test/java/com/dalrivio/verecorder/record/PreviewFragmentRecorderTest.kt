/*
 * Drives the recorder page hosted in PreviewFragment in video mode. openRecording binds the app
 * singleton, resets the static tap debounce, adds the fragment and starts a segment with the
 * shutter. Each test then stops or deletes that segment, or taps "next" at once, and reads the
 * editor intent the activity started. The shared run helper checks either that "next" is disabled
 * or how many segment paths the intent carries.
 */
package com.dalrivio.verecorder.record

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.dalrivio.verecorder.record.demo.struct.RecordMode
import com.dalrivio.verecorder.record.preview.model.PreviewConfig
import com.dalrivio.verecorder.record.utils.CommonUtils
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PreviewFragmentRecorderTest {
    @Test
    fun recordStopThenGoToEditor() = run(false, 1)

    @Test
    fun deleteTakesTheSegmentBack() = run(true, 0)

    @Test
    fun goingToTheEditorWhileTheRefactoredRecorderRecordsWaitsForItsStop() {
        // This instance uses the refactored recorder, where "next" has to wait for the running
        // segment to stop.
        val activity = openRecording(PreviewFragment.getInstance(PreviewConfig(enableRefactorRecorder = true)))
        activity.findViewById<View>(R.id.ib_go_editor).performClick()
        // Straight after the tap no activity has been started yet, because the segment is still
        // being stopped.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        ShadowLooper.idleMainLooper()
        // Once the looper runs, the stop finishes and the editor intent carries exactly one path,
        // which exists as a file.
        val paths = shadowOf(activity).nextStartedActivityForResult.intent.getStringArrayListExtra("extra_video_path")!!
        assertTrue(java.io.File(paths.single()).isFile)
        // the stopped segment's thumbnail was taken before the rename
        assertEquals(1, activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.bottom_recycler).adapter!!.itemCount)
    }

    /** The recorder page in video mode, with a segment recording for 2 s. */
    private fun openRecording(fragment: PreviewFragment = PreviewFragment.newInstance()): FragmentActivity {
        AppSingleton.bindInstance(RuntimeEnvironment.getApplication())
        // the shutter's debounce keeps the last tap's time in a static, and the clock restarts with each test
        CommonUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The fragment's setup gets a second of clock before the mode is switched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        getPreviewViewModel(activity).setRecordMode(RecordMode.VIDEO)
        ShadowLooper.idleMainLooper()
        // The progress view acts as the shutter: this tap starts a segment, which then records for
        // 2 s of clock.
        activity.findViewById<View>(R.id.progress).performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return activity
    }

    private fun run(deleteIt: Boolean, segments: Int) {
        val activity = openRecording()
        val start = activity.findViewById<View>(R.id.progress)
        // This second shutter tap stops the segment that openRecording started.
        start.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        if (deleteIt) {
            val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.bottom_recycler)
            // The list is measured and laid out so it creates view holders; without this
            // findViewHolderForAdapterPosition returns null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 200)
            ((list.findViewHolderForAdapterPosition(0)!!.itemView as android.view.ViewGroup).getChildAt(1)).performClick()
            // Child 1 of the first item is its delete control, and the looper then runs the
            // removal.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        val next = activity.findViewById<View>(R.id.ib_go_editor)
        // With no segment left, "next" must be disabled; run returns Unit, so returning the
        // assertion ends the test there.
        if (segments == 0) return assertFalse(next.isEnabled)
        next.performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult
        // The editor is opened with this action, and the path list must have one entry for each
        // segment kept.
        assertEquals("record_sdk_action_ve", intent.intent.action)
        assertEquals(segments, intent.intent.getStringArrayListExtra("extra_video_path")!!.size)
    }
}
