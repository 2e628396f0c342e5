package com.ss.ugc.android.editor.main.init.config

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FinishWithResultEditorTest {

    @Test
    fun compiledVideoIsHandedBackAsTheActivityResult() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        FinishWithResultCompilerConfig().onVideoCompileDone("/out/v.mp4", "/out/c.png", activity, "draft-1", "s1", "Sticker")

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val data = shadow.resultIntent
        assertEquals("/out/v.mp4", data.getStringExtra("extra_compile_video_path"))
        assertEquals("/out/c.png", data.getStringExtra("COVER_PATH"))
        assertEquals("draft-1", data.getStringExtra("draftId"))
        assertEquals("s1", data.getStringExtra("stickerId"))
        assertEquals("Sticker", data.getStringExtra("stickerName"))
        assertTrue(activity.isFinishing)
    }
}
