/*
 * Takes a workspace through its life under Robolectric. A template zip is prepared into a
 * TemplateSource, saved as a workspace, read back by id, reopened as a source, saved again, copied
 * and deleted. A second test shows that a source that was never prepared has no model and is
 * refused.
 */
package com.bytedance.ies.talnenor.cut_android

import com.bytedance.ies.cutsameconsumer.templatemodel.TemplateModel
import com.bytedance.ies.cutsameconsumer.templatemodel.VideoSegment
import com.talnenor.solution.TemplateTestKit
import com.ss.android.ugc.cut_ui.CutSource
import com.ss.android.ugc.cut_ui.CutSourceType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkSpaceManagerTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Blocks until prepareAsync reports success by polling done through TemplateTestKit.waitFor;
     * any onError fails the test at once with the error message.
     */
    private fun preparedSource(source: CutSource): TemplateSource {
        var done = false
        return TemplateSource(app, source, "", null).apply {
            addPrepareListener(object : PrepareListener {
                override fun onPreSuccess(model: TemplateModel) {}
                override fun onProgress(progress: Float, msg: String) {}
                override fun onSuccess(model: TemplateModel) {
                    done = true
                }

                override fun onError(errorCode: Int, msg: String) = throw AssertionError(msg)
            })
            prepareAsync()
            TemplateTestKit.waitFor { done }
        }
    }

    @Test
    fun saveQueryCopyAndDeleteAWorkspace() {
        val model = TemplateModel().apply {
            videoSegments.add(VideoSegment().apply { materialId = "m1"; path = "a.mp4"; duration = 3_000_000 })
        }
        // The zip holds only template.json, the serialized model with one video segment of
        // duration 3_000_000.
        val zip = TemplateTestKit.zip(File(tmp.root, "lv.zip"), mapOf("template.json" to model.toJson()))
        val source = preparedSource(CutSource(zip.path, CutSourceType.FILE))
        assertEquals(listOf("m1"), source.videoSegment.map { it.materialId })

        // The !! fails the test at once if saving gives null instead of an id.
        val id = WorkSpaceManager.saveWorkspace(app, source, "my draft")!!
        assertNotNull(WorkSpaceManager.queryWorkspace(app, id))
        assertEquals(listOf(id), WorkSpaceManager.queryAllWorkspace(app).map { it.id })

        // a saved workspace reads back as a source of its own, saved again under the same id
        val reopened = preparedSource(CutSource(id, CutSourceType.WORKSPACE))
        assertEquals(3_000_000L, reopened.videoSegment[0].duration)
        // Saving a source opened from a workspace keeps the same id instead of making a new one,
        // and the metadata file on disk records its type as workspace.
        assertEquals(id, WorkSpaceManager.saveWorkspace(app, reopened, "renamed"))
        val folder = File(TemplateFilesManager.getBaseDir(app, TemplateFilesManager.Directory.TEMPLATE_WORKSPACE), id)
        assertTrue(File(folder, "template.metadata").readText().contains("\"type\":\"workspace\""))

        assertTrue(WorkSpaceManager.copyWorkspace(app, id, "copy"))
        assertEquals(setOf(id, "copy"), WorkSpaceManager.queryAllWorkspace(app).map { it.id }.toSet())

        WorkSpaceManager.deleteWorkspace(app, id)
        assertNull(WorkSpaceManager.queryWorkspace(app, id))
    }

    @Test
    fun aSourceWithoutAModelIsNotSaved() {
        val source = TemplateSource(app, CutSource("nothing.zip", CutSourceType.FILE), "", null)
        // This source was never prepared and its zip path does not exist, so saveWorkspace gives
        // null and nothing is listed.
        assertNull(WorkSpaceManager.saveWorkspace(app, source, "empty"))
        assertTrue(WorkSpaceManager.queryAllWorkspace(app).isEmpty())
    }
}
