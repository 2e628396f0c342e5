/*
 * Runs the full editor screen on one clip and checks the two ways of setting its cover: a video
 * frame chosen on the seek bar, and a picture picked from the device. setUp opens
 * CKEditorActivity, clicks its cover view and keeps the intent that click started for result. Each
 * test builds VideoCoverActivity from that intent and saves. saveOn then feeds RESULT_OK back to
 * the editor by hand, and the editor's model gets the cover. tearDown takes the editor down so its
 * bus observers stop receiving posts.
 */
package com.ss.ugc.android.editor.components.cover

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.bytedance.ies.nle.editor_jni.NLECanvasType
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.main.CKEditorActivity
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.init.config.FinishWithResultCompilerConfig
import com.ss.ugc.android.editor.main.ui.main.EditorMainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoCoverEditorTest {
    private lateinit var editorController: ActivityController<CKEditorActivity>
    private lateinit var editor: CKEditorActivity
    private lateinit var coverIntent: Intent

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // FinishWithResultCompilerConfig makes an export finish the editor with a result intent,
        // which the frame test reads COVER_PATH from.
        EditorSDK.getInstance().init(
            EditorConfig.Builder().context(app).functionBarConfig(CKFunctionBarConfig())
                .compileActionConfig(FinishWithResultCompilerConfig()).builder(), true
        )
        // A one-line text file written to the app's files dir; its path is handed to the editor as
        // the clip to open.
        val clip = File(app.filesDir, "cover_clip.mp4").apply { writeText("VESEG 2000 1.0 72 128\n") }
        // Same action and extras that CKEditorScreenEditorTest uses to open the editor on a list
        // of clip paths.
        val intent = Intent(app, CKEditorActivity::class.java).setAction("record_sdk_action_ve")
            .putExtra("extra_key_from_type", 2).putExtra("extra_media_type", 3)
            .putStringArrayListExtra("extra_video_path", arrayListOf(clip.path))
        editorController = Robolectric.buildActivity(CKEditorActivity::class.java, intent).setup()
        editor = editorController.get()
        // Lets the screen's posted setup finish before the cover view's visibility is read.
        idle()
        val cover = editor.findViewById<View>(R.id.ivVideoCover)
        assertEquals(View.VISIBLE, cover.visibility)
        cover.performClick()
        // The cover click must start the page for result with request code 3011; its intent is
        // kept so that saveOn can answer it.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(3011, started.requestCode)
        coverIntent = started.intent
    }

    /** The screen's bus observers would otherwise take later test classes' posts. */
    @After
    fun tearDown() {
        editorController.pause().stop().destroy()
    }

    /**
     * Up to 200 rounds, each advancing the main looper's clock by 100 ms and then checking until.
     * The real sleep gives background threads time to post their work. With the default condition
     * it returns after the first round; otherwise it gives up silently after about 20 s of looper
     * time.
     */
    private fun idle(until: () -> Boolean = { true }) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(25)
        }
    }

    /**
     * Robolectric does not route a finished activity's result back to its caller, so after the
     * page finishes the result is delivered to the editor explicitly. The return value is the
     * snapshot file the editor's model now points at.
     */
    private fun saveOn(page: VideoCoverActivity): File {
        page.findViewById<View>(R.id.btnCoverSave).performClick()
        idle { page.isFinishing }
        shadowOf(editor).receiveResult(coverIntent, Activity.RESULT_OK, null)
        return File(ContextProvider.get(editor).getNLEModel().cover!!.snapshot.resourceFile)
    }

    @Test
    fun aFrameChosenAtOneSecondBecomesTheCoverTheExportHandsOn() {
        val page = Robolectric.buildActivity(VideoCoverActivity::class.java, coverIntent).setup().get()
        // The seek bar works in milliseconds: progress 1000 shows up as a videoFrameTime of
        // 1_000_000 in the model, i.e. microseconds.
        page.findViewById<SeekBar>(R.id.sbCoverTime).progress = 1000
        idle()
        val snapshot = saveOn(page)

        assertTrue(snapshot.length() > 0)
        assertEquals(1_000_000L, ContextProvider.get(editor).getNLEModel().cover!!.videoFrameTime)
        // Exports with the finish-with-result config and waits for the editor to finish; the
        // result must carry the same snapshot path the cover points at.
        EditorMainViewModel.get(editor).compileVideo(editor, ContextProvider.get(editor), null)
        idle { editor.isFinishing }
        assertEquals(snapshot.path, shadowOf(editor).resultIntent.getStringExtra("COVER_PATH"))
    }

    @Test
    fun aPicturePickedFromTheDeviceBecomesAnImageCover() {
        val picture = File(RuntimeEnvironment.getApplication().filesDir, "cover_pick.png")
        // An 8×6 PNG is enough for the picker path to decode a real image.
        picture.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val page = Robolectric.buildActivity(VideoCoverActivity::class.java, coverIntent).setup().get()
        page.findViewById<View>(R.id.btnCoverImage).performClick()
        val pick = shadowOf(page).nextStartedActivityForResult
        // Answers the page's pick request as a picker would, with the file's Uri as data.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // imagePath is filled asynchronously after the result, so saving waits for it.
        idle { page.videoCoverViewModel.imagePath != null }
        val snapshot = saveOn(page)

        val cover = ContextProvider.get(editor).getNLEModel().cover!!
        assertEquals(NLECanvasType.IMAGE, cover.coverMaterial.type)
        assertEquals(page.videoCoverViewModel.imagePath, cover.coverMaterial.image.resourceFile)
        assertTrue(snapshot.length() > 0)
        // Reads the path the editor's cover ImageView bitmap was decoded from; the view updates
        // later than the model, so the test idles until the two match.
        val shown = { shadowOf((editor.findViewById<ImageView>(R.id.ivVideoCover).drawable as BitmapDrawable).bitmap).createdFromPath }
        idle { shown() == snapshot.path }
        assertEquals(snapshot.path, shown())
    }
}
