package com.ss.ugc.android.editor.main

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorHelperEditorTest {

    @Test
    fun draftOpensInTheEditorWithItsIdAndTheResultComesBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        EditorHelper.onEditorWithDraftID(activity, "draft-7")

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditorHelper.REQUEST_CODE_EDITOR, started.requestCode)
        assertEquals("record_sdk_action_ve", started.intent.action)
        assertEquals(4, started.intent.getIntExtra("extra_key_from_type", -1))
        assertEquals("draft-7", started.intent.getStringExtra("extra_draft_uuid"))
        // the action names the editor screen in this app
        val resolved = activity.packageManager.resolveActivity(started.intent, 0)
        assertEquals(CKEditorActivityName, resolved!!.activityInfo.name)
    }

    private companion object {
        const val CKEditorActivityName = "com.ss.ugc.android.editor.main.CKEditorActivity"
    }
}
