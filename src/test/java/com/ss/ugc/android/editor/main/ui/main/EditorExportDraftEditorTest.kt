/*
 * Runs export and draft saving end to end in Robolectric. setUp initialises the SDK with
 * FinishWithResultCompilerConfig, initialises the editor context on the activity's files
 * directory, and commits one 2 s clip on the main track. Compiling and draft saving complete
 * asynchronously, so idleUntil alternates between draining the main looper and short sleeps until
 * a condition holds. The tests then read the finished activity's result intent, or restore a saved
 * draft in a second activity.
 */
package com.ss.ugc.android.editor.main.ui.main

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEError
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.publicUtils.MediaUtil
import com.ss.ugc.android.editor.main.init.config.FinishWithResultCompilerConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditorExportDraftEditorTest {
    private lateinit var activity: FragmentActivity
    private lateinit var editorContext: NLEEditorContext

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        EditorSDK.getInstance().init(
            EditorConfig.Builder().context(app).compileActionConfig(FinishWithResultCompilerConfig()).builder(), true
        )
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        editorContext = ContextProvider.get(activity)
        // The context is initialised with the files directory before the main track is read or
        // changed below.
        editorContext.init(activity.filesDir.path, null)
        // The 72 and 128 in this line are the width and height that the cover check below expects.
        val clip = File(activity.filesDir, "clip.mp4").apply { writeText("VESEG 2000 1.0 72 128\n") }
        editorContext.getMainTrack().addSlot(NLETrackSlot().apply {
            mainSegment = NLESegmentVideo().apply {
                setAVFile(NLEResourceAV().apply { resourceFile = clip.path; resourceType = NLEResType.VIDEO; duration = 2_000_000 })
                timeClipEnd = 2_000_000
            }
            endTime = 2_000_000
        })
        // The clip is committed so that export and drafts start from a model that already contains
        // it.
        editorContext.nleEditor.commitDone()
    }

    private fun idleUntil(done: () -> Boolean) {
        // At most 200 rounds of 25 ms, about 5 s. On timeout it returns without error and leaves
        // the asserts to fail.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun exportWritesTheVideoAndItsCoverSavesTheDraftAndFinishesWithTheResult() {
        val viewModel = EditorMainViewModel.get(activity)
        // The sticker id and name set on the view model are expected in the result intent and in
        // the saved draft.
        viewModel.stickerId = "st-1"
        viewModel.stickerName = "Hat"

        viewModel.compileVideo(activity, editorContext, null)
        // With the compile config from setUp, a finished compile ends the activity, so isFinishing
        // is used as the completion signal.
        idleUntil { activity.isFinishing }

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = shadow.resultIntent
        assertTrue(File(result.getStringExtra("extra_compile_video_path")!!).length() > 0)
        // The cover must be an image with the clip's 72 by 128 size.
        assertEquals(72 to 128, MediaUtil.imageSize(result.getStringExtra("COVER_PATH")!!))
        assertEquals("st-1", result.getStringExtra("stickerId"))
        assertEquals("Hat", result.getStringExtra("stickerName"))
        // Exporting also saves a draft. Its id must be in the result and must not be empty.
        assertEquals(viewModel.draftId, result.getStringExtra("draftId"))
        assertTrue(!viewModel.draftId.isNullOrEmpty())
    }

    @Test
    fun aSavedDraftKeepsItsIdAndOpensAgainWithItsSticker() {
        val viewModel = EditorMainViewModel.get(activity)
        viewModel.stickerId = "st-2"
        viewModel.stickerName = "Star"
        val ids = ArrayList<String?>()
        // A delay of 0 lets each debounced save run once the looper idles. The callback receives
        // the draft id.
        viewModel.saveDraftDebounce(0L) { ids.add(it) }
        idleUntil { ids.size == 1 }
        viewModel.saveDraftDebounce(0L) { ids.add(it) }
        idleUntil { ids.size == 2 }
        // Saving the same editor twice reuses one draft id instead of creating a second draft.
        assertEquals(ids[0], ids[1])

        // A second activity with its own context restores the draft from its id alone.
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ContextProvider.get(other).init(other.filesDir.path, null)
        // restoreDraftSafe is called inside runBlocking, so the result is ready when the asserts
        // run.
        val data = runBlocking { EditorMainViewModel.get(other).draftController!!.restoreDraftSafe(ids[0]!!) }
        assertEquals(NLEError.SUCCESS, data.error)
        assertEquals("st-2", data.stickerId)
        // The restored model holds the single clip from setUp, together with the sticker id.
        assertEquals(1, ContextProvider.get(other).getMainTrack().slots.size)
    }
}
