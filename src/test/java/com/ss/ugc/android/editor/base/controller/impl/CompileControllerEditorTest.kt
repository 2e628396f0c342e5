/*
 * Compiles a one-clip edit with DefaultCompileController and checks the outcome reported through
 * ICompileListener. setUp initialises the editor context in the activity's files directory, and
 * addClip puts one 2 000 000-long video slot on the main track. The Result listener counts a latch
 * down on either done or error, so each test waits up to 10 s for one of them. One test needs a
 * written file at the requested path, and the other an error for a path that cannot be created.
 */
package com.ss.ugc.android.editor.base.controller.impl

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.controller.FPS
import com.ss.ugc.android.editor.base.controller.ICompileListener
import com.ss.ugc.android.editor.base.controller.RESOLUTION
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.commitDone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CompileControllerEditorTest {
    private lateinit var editorContext: NLEEditorContext
    private lateinit var dir: File

    private class Result : ICompileListener {
        /**
         * The latch opens on either outcome, so await returns true for a failure as well as a
         * success.
         */
        val latch = CountDownLatch(1)
        var path: String? = null
        var error: Int? = null
        override fun onCompileProgress(progress: Float) {}
        override fun onCompileDone(outputPath: String) { path = outputPath; latch.countDown() }
        override fun onCompileError(code: Int, msg: String?) { error = code; latch.countDown() }
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        editorContext = ContextProvider.get(activity)
        dir = activity.filesDir
        // The editor keeps its files under the activity's files directory.
        editorContext.init(dir.path, null)
    }

    /**
     * Writes the bytes to clip.mp4 and adds one slot whose resource duration, clip end and slot
     * end are all 2 000 000, so the slot covers the whole clip.
     */
    private fun addClip(bytes: ByteArray) {
        val clip = File(dir, "clip.mp4").apply { writeBytes(bytes) }
        editorContext.getMainTrack().addSlot(NLETrackSlot().apply {
            mainSegment = NLESegmentVideo().apply {
                setAVFile(NLEResourceAV().apply {
                    resourceFile = clip.path
                    resourceType = NLEResType.VIDEO
                    duration = 2_000_000
                })
                timeClipEnd = 2_000_000
            }
            endTime = 2_000_000
        })
        // commitDone commits the change so the compiler sees the slot.
        editorContext.nleEditor.commitDone()
    }

    @Test
    fun compileWritesTheEditToTheOutputFile() {
        addClip(ByteArray(100_000) { it.toByte() })
        val out = File(dir, "out/video.mp4")
        val result = Result()

        // compileVideo returns true here, while the result arrives later through the listener.
        assertTrue(DefaultCompileController(editorContext).compileVideo(out.path, RESOLUTION.VAL_720P, FPS.VAL_30, result))

        // A false result from await would mean that neither callback fired within 10 s.
        assertTrue(result.latch.await(10, TimeUnit.SECONDS))
        assertEquals(out.path, result.path)
        assertTrue(out.length() > 0)
    }

    @Test
    fun compileIntoAnUnwritablePlaceReportsAnError() {
        addClip(ByteArray(10))
        // blocker is a plain file, so no folder can be made at the path below it.
        val blocker = File(dir, "blocker").apply { writeText("a file, not a folder") }
        val result = Result()

        DefaultCompileController(editorContext).compileVideo(File(blocker, "video.mp4").path, RESOLUTION.VAL_720P, FPS.VAL_30, result)

        assertTrue(result.latch.await(10, TimeUnit.SECONDS))
        assertNull(result.path)
        // The failure reports an error code and no output path.
        assertFalse(result.error == null)
    }
}
