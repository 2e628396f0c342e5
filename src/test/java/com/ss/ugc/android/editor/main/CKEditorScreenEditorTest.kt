package com.ss.ugc.android.editor.main

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.init.config.FinishWithResultCompilerConfig
import com.ss.ugc.android.editor.track.viewmodels.CKTrackPanelViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CKEditorScreenEditorTest {

    @Before
    fun setUp() {
        EditorSDK.getInstance().init(
            EditorConfig.Builder().context(RuntimeEnvironment.getApplication())
                .functionBarConfig(CKFunctionBarConfig())
                .compileActionConfig(FinishWithResultCompilerConfig())
                .builder(),
            true
        )
    }

    private fun clip(name: String, durationMs: Long): String =
        File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeText("VESEG $durationMs 1.0 720 1280\n") }.path

    private fun editorIntent(type: Int) = Intent(RuntimeEnvironment.getApplication(), CKEditorActivity::class.java)
        .setAction("record_sdk_action_ve")
        .putExtra("extra_key_from_type", type)

    @Test
    fun theScreenOpensOnTwoRecordedClipsAndShowsTheirSlots() {
        val intent = editorIntent(2).putExtra("extra_media_type", 3)
            .putStringArrayListExtra("extra_video_path", arrayListOf(clip("a.mp4", 2000), clip("b.mp4", 3000)))
        val activity = Robolectric.buildActivity(CKEditorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertFalse(activity.isFinishing)
        assertEquals(2, ContextProvider.get(activity).getMainTrack().slots.size)
        val shown = ViewModelProvider(activity).get(CKTrackPanelViewModel::class.java).mainTrackState.value
        assertEquals(2, shown?.slots?.size)
    }

    @Test
    fun anAlbumImportWithNoMediaFinishesTheScreen() {
        val activity = Robolectric.buildActivity(CKEditorActivity::class.java, editorIntent(3)).setup().get()

        assertTrue(activity.isFinishing)
    }
}
