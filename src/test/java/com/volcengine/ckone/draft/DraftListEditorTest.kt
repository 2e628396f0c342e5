package com.volcengine.ckone.draft

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalletec.plugin.hs.R
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.draft.DraftItem
import com.ss.ugc.android.editor.main.EditorHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DraftListEditorTest {

    @Test
    fun savedDraftIsListedAndOpensInTheEditor() {
        val controller = Robolectric.buildActivity(CKOneDraftActivity::class.java).create()
        val activity = controller.get()
        ContextProvider.get(activity).draftManager.onSaveDraft(
            DraftItem("{}", 65_000, null, 1L, 2L, "draft-1", 0, "draft")
        )

        controller.start().resume().visible()

        val list = activity.findViewById<RecyclerView>(R.id.ckone_draft_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.ckone_draft_empty).visibility)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditorHelper.REQUEST_CODE_EDITOR, started.requestCode)
        assertEquals("draft-1", started.intent.getStringExtra("extra_draft_uuid"))
    }

    @Test
    fun withoutDraftsTheEmptyNoticeShows() {
        val activity = Robolectric.buildActivity(CKOneDraftActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.ckone_draft_empty).visibility)
    }
}
