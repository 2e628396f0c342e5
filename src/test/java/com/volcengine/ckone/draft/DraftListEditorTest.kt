/*
 * Checks the draft screen. A draft saved through the editor's draft manager appears as the only
 * list row and hides the empty notice. Tapping the row starts the editor for a result that carries
 * the draft's uuid. An OK result holding an exported video path then makes the screen start a
 * viewing intent. A second test checks that the empty notice shows when nothing is saved.
 */
package com.volcengine.ckone.draft

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalletec.plugin.hs.R
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.draft.DraftItem
import com.ss.ugc.android.editor.main.EditorHelper
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DraftListEditorTest {

    @Test
    fun savedDraftIsListedAndOpensInTheEditor() {
        // The activity is only created here, so the draft is saved before start and resume, when
        // the list it shows is expected to be filled.
        val controller = Robolectric.buildActivity(CKOneDraftActivity::class.java).create()
        val activity = controller.get()
        ContextProvider.get(activity).draftManager.onSaveDraft(
            DraftItem("{}", 65_000, null, 1L, 2L, "draft-1", 0, "draft")
        )

        controller.start().resume().visible()

        val list = activity.findViewById<RecyclerView>(R.id.ckone_draft_list)
        // Measuring and laying out the list makes the RecyclerView create its row views. Without
        // this, findViewHolderForAdapterPosition(0) gives null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // One saved draft gives exactly one row, and the empty notice is hidden.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.ckone_draft_empty).visibility)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap is expected to start the editor for a result, under the editor's request code
        // and with the draft's uuid as an extra.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditorHelper.REQUEST_CODE_EDITOR, started.requestCode)
        assertEquals("draft-1", started.intent.getStringExtra("extra_draft_uuid"))

        // the editor's export comes back and is shown in a video player
        AppSingleton.bindInstance(activity.application) // as the plug-in's init does
        // A real file is written so that the returned path points at an existing video.
        val video = File(activity.filesDir, "out.mp4").apply { writeText("video") }
        // Delivers the editor's OK result back to the screen with the exported path, as the
        // request that started it expects.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("extra_compile_video_path", video.path))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun withoutDraftsTheEmptyNoticeShows() {
        // setup() runs the whole lifecycle with no draft saved.
        val activity = Robolectric.buildActivity(CKOneDraftActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.ckone_draft_empty).visibility)
    }
}
