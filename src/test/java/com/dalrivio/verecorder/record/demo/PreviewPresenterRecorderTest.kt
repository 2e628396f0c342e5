package com.dalrivio.verecorder.record.demo

import androidx.fragment.app.FragmentActivity
import com.dalrivio.verecorder.record.demo.struct.DuetConfig
import com.dalrivio.verecorder.record.demo.struct.RecordMode
import com.dalrivio.verecorder.record.preview.viewmodel.PreviewModel
import com.dalrivio.verecorder.record.utils.ZALLETECCameraValue
import com.volcengine.ckbase.resource.ResourceHelper
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    private fun startedPresenter() = PreviewPresenter(PreviewModel(), false, null, null).apply {
        initRecorder(null)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun initOpensTheBackCameraAndRestoresComposerOnNativeInit() {
        val presenter = startedPresenter()
        assertTrue(presenter.capture.isOpened)
        assertTrue(presenter.recorder.isNativeInited)
        assertEquals(1, presenter.recorder.composerMode)
    }

    @Test
    fun beautyDefaultsReachTheRecorderAndComparingTakesThemOffAndBack() {
        val presenter = startedPresenter()
        val effects = PreviewEffectViewModel().apply { buildComposerNodeList() }
        presenter.setComposerNodes(effects.generateComposerNodes())
        effects.getComposerNodeList().forEach { presenter.updateComposerNode(it, true) }
        val smooth = ResourceHelper.getComposePath() + File.separator + "beauty_Android_lite"

        assertTrue(presenter.recorder.composerNodes.contains(smooth))
        assertEquals(ZALLETECCameraValue.TYPE_BEAUTY_FACE_SMOOTH, presenter.recorder.getComposerNodeValue(smooth, "smooth")!!, 0f)

        presenter.onNormalDown()
        assertFalse(presenter.recorder.composerNodes.contains(smooth))
        presenter.onNormalUp()
        assertTrue(presenter.recorder.composerNodes.contains(smooth))
    }

    @Test
    fun filterAppliesOnValueChangeAndNoFileClearsIt() {
        val presenter = startedPresenter()
        val filter = File(app.filesDir, "Filter_01").apply { mkdirs() }

        presenter.onFilterSelected(filter)
        presenter.onFilterValueChanged(0.6f)
        assertEquals(filter.absolutePath, presenter.recorder.filterPath)
        assertEquals(0.6f, presenter.recorder.filterIntensity, 0f)

        presenter.onFilterSelected(null)
        presenter.onFilterValueChanged(0.6f)
        assertNull(presenter.recorder.filterPath)
    }

    @Test
    fun recordModeStartsAsPhotoAndTheTabSwitchesToVideo() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewModel = getPreviewViewModel(activity)
        assertSame(viewModel, activity.getPreviewViewModel())
        assertTrue(viewModel.isPicMode())

        viewModel.setRecordMode(RecordMode.VIDEO)
        assertTrue(viewModel.isVideoMode())
        assertFalse(viewModel.isPicMode())
        assertFalse(viewModel.isDuet())
        viewModel.duetConfig = DuetConfig("/duet.mp4", "/duet.aac")
        assertTrue(viewModel.isDuet())
    }

    @Test
    fun delayButtonCyclesCountdownsAndDelayRecordStartsTheChosenOne() {
        val model = PreviewModel()
        assertEquals(0, model.getCountDown().delay)
        assertEquals(listOf(3, 7, 0), List(3) { model.setCountDown().delay })
        model.setCountDown()
        model.delayRecord()
        assertEquals(3, model.countDown.value!!.delay)
    }
}
