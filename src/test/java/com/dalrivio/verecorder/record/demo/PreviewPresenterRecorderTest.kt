/*
 * Checks the preview presenter's effect calls and the countdown cycle of the preview model. A
 * presenter is started with a real recorder, which is then swapped for CallLog, a recorder
 * subclass that turns composer and filter calls into strings. The test reads those strings after
 * nodes are set, a filter is chosen, and compare mode is pressed and released. A separate test
 * steps the countdown value through the model.
 */
package com.dalrivio.verecorder.record.demo

import com.dalrivio.verecorder.record.preview.viewmodel.PreviewModel
import com.dalrivio.verecorder.record.utils.ZALLETECCameraValue
import com.ss.android.dalrivio.VERecorder
import com.volcengine.ckbase.resource.ResourceHelper
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewPresenterRecorderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun bind() {
        AppSingleton.bindInstance(app)
    }

    /**
     * The presenter is built and its recorder initialised, and the looper is idled so setup posted
     * to the main thread has run before the test swaps the recorder.
     */
    private fun startedPresenter() = PreviewPresenter(PreviewModel(), false, null, null).apply {
        initRecorder(null)
        ShadowLooper.idleMainLooper()
    }

    /** Records the composer and filter calls the presenter sends to the recorder. */
    private class CallLog(dir: String) : VERecorder(dir, RuntimeEnvironment.getApplication()) {
        val calls = ArrayList<String>()
        override fun appendComposerNodesWithTag(nodes: Array<String>, count: Int, tags: Array<String>?): Int {
            // Only the first count nodes are logged, which matches how the presenter passes its
            // array.
            calls += "append " + nodes.take(count).joinToString()
            return 0
        }
        override fun removeComposerNodes(nodes: Array<String>, count: Int): Int {
            calls += "remove " + nodes.take(count).joinToString()
            return 0
        }
        override fun updateComposerNode(node: String, key: String, value: Float): Int {
            calls += "update $node $key $value"
            return 0
        }
        override fun setFilterNew(path: String?, intensity: Float): Int {
            calls += "filter $path $intensity"
            return 0
        }
    }

    @Test
    fun beautyAndFilterAreSentAndComparingTakesBeautyOffAndRestoresIt() {
        val presenter = startedPresenter()
        // Swapping the recorder in after init means the log holds only the calls this test causes.
        val log = CallLog(app.filesDir.path).also { presenter.recorder = it }
        val effects = PreviewEffectViewModel().apply { buildComposerNodeList() }
        presenter.setComposerNodes(effects.generateComposerNodes())
        // Each node in the list is sent as an update, so the smooth key of the lite beauty node
        // must appear with its beauty-smooth value.
        effects.getComposerNodeList().forEach { presenter.updateComposerNode(it, true) }
        val smooth = ResourceHelper.getComposePath() + File.separator + "beauty_Android_lite"
        assertTrue(log.calls.contains("update $smooth smooth ${ZALLETECCameraValue.TYPE_BEAUTY_FACE_SMOOTH}"))

        val filter = File(app.filesDir, "Filter_01").apply { mkdirs() }
        presenter.onFilterSelected(filter)
        presenter.onFilterValueChanged(0.6f)
        // Changing the value re-sends the chosen filter folder with the new intensity.
        assertEquals("filter ${filter.absolutePath} 0.6", log.calls.last())

        log.calls.clear()
        // Pressing compare takes the beauty off in exactly one remove call that includes the
        // smooth node.
        presenter.onNormalDown()
        assertTrue(log.calls.single().startsWith("remove ") && smooth in log.calls.single())
        log.calls.clear()
        // Releasing compare appends the nodes again, repeats their updates and sends the filter
        // last.
        presenter.onNormalUp()
        assertTrue(log.calls.any { it.startsWith("append ") && smooth in it })
        assertTrue(log.calls.contains("update $smooth smooth ${ZALLETECCameraValue.TYPE_BEAUTY_FACE_SMOOTH}"))
        assertEquals("filter ${filter.absolutePath} 0.6", log.calls.last())

        presenter.onFilterSelected(null)
        presenter.onFilterValueChanged(0.6f)
        // With no filter chosen, the intensity sent is 0.0, whatever value the bar reports.
        assertEquals("filter null 0.0", log.calls.last())
    }

    @Test
    fun delayButtonCyclesCountdownsAndDelayRecordStartsTheChosenOne() {
        val model = PreviewModel()
        assertEquals(0, model.getCountDown().delay)
        // Starting from 0, three presses give 3, then 7, then back to 0.
        assertEquals(listOf(3, 7, 0), List(3) { model.setCountDown().delay })
        // A fourth press picks 3 again, and delayRecord leaves that choice in the live data.
        model.setCountDown()
        model.delayRecord()
        assertEquals(3, model.countDown.value!!.delay)
    }
}
