/*
 * Saves, lists, restores and deletes drafts through DefaultDraftController and the context's draft
 * manager. setUp writes a 2 048-byte clip.mp4, and addClip puts one 3 000 000-long slot for it on
 * the main track. The tests read the saved entries' fields and restore into a cleared model. They
 * also reload the store from disk with onInitDraft, and check empty models, unknown ids, an id
 * holding a relative path and unreadable JSON files in the draft folder.
 */
package com.ss.ugc.android.editor.base.controller.impl

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEError
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DraftControllerEditorTest {
    private lateinit var activity: FragmentActivity
    private lateinit var editorContext: NLEEditorContext
    private lateinit var clip: File

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        editorContext = ContextProvider.get(activity)
        // The clip's 2 048 bytes are what the saved draft later reports as its size.
        clip = File(activity.filesDir, "clip.mp4").apply { writeBytes(ByteArray(2048)) }
    }

    /** One 3-second clip on the main track. */
    private fun addClip() {
        // The clip and the slot both span 0 to 3 000 000, which the draft lists as 3 000 ms.
        val slot = NLETrackSlot().apply {
            mainSegment = NLESegmentVideo().apply {
                setAVFile(NLEResourceAV().apply {
                    resourceFile = clip.path
                    resourceType = NLEResType.VIDEO
                    duration = 3_000_000
                })
                timeClipStart = 0
                timeClipEnd = 3_000_000
            }
            startTime = 0
            endTime = 3_000_000
        }
        editorContext.getMainTrack().addSlot(slot)
        editorContext.nleEditor.commitDone()
    }

    @Test
    fun savedDraftIsListedRestoredAndDeleted() = runBlocking {
        addClip()
        val controller = DefaultDraftController(editorContext)

        // An empty id saves a new draft and returns its generated id.
        val id = controller.saveDraftSafe("", "sticker-1", "Sticker one")!!

        val drafts = editorContext.draftManager.onGetDrafts()
        assertEquals(listOf(id), drafts.map { it.uuid })
        // The duration is listed as 3 000 000 / 1 000 = 3 000.
        assertEquals(3000L, drafts[0].duration)
        // The first clip's path is used as the draft's icon.
        assertEquals(clip.path, drafts[0].icon)
        // The draft size equals the 2 048 bytes of the clip file.
        assertEquals(2048L, drafts[0].draftSize)

        // The track is cleared first, so the slot checked below can only have come from the
        // restore.
        editorContext.getNLEModel().clearTrack()
        val restored = controller.restoreDraftSafe(id)
        assertEquals(NLEError.SUCCESS, restored.error)
        assertEquals("sticker-1", restored.stickerId)
        assertEquals("Sticker one", restored.stickerName)
        val slots = editorContext.getMainTrack().slots
        assertEquals(clip.path, slots.single().mainSegment.resource.resourceFile)

        // a fresh store reads the draft back from its file, then loses it on delete
        val store = ContextProvider.get(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()).draftManager
        // A store from a new activity has to load the drafts from their files.
        store.onInitDraft()
        assertNotNull(store.onGetDraftById(id))
        store.onDeleteDraft(id)
        // Loading again after the delete shows that the file is gone.
        store.onInitDraft()
        assertTrue(store.onGetDrafts().isEmpty())
    }

    @Test
    fun savingUnderAnExistingIdUpdatesThatDraft() = runBlocking {
        addClip()
        val controller = DefaultDraftController(editorContext)
        val id = controller.saveDraftSafe("", "a", "A")!!

        // Saving under an existing id returns that same id.
        assertEquals(id, controller.saveDraftSafe(id, "b", "B"))

        val drafts = editorContext.draftManager.onGetDrafts()
        assertEquals(1, drafts.size)
        // One draft remains, and it holds the newer sticker.
        assertEquals("b", drafts[0].stickerId)
    }

    @Test
    fun emptyModelIsNotSavedAndUnknownDraftIsNotRestored() = runBlocking {
        val controller = DefaultDraftController(editorContext)

        // Nothing is saved for an empty model, and the call returns null.
        assertNull(controller.saveDraftSafe("", "a", "A"))
        val result = controller.restoreDraftSafe("no-such-draft")
        // An unknown id gives PARAM_INVALID and an empty sticker id.
        assertEquals(NLEError.PARAM_INVALID, result.error)
        assertEquals("", result.stickerId)
        assertTrue(editorContext.draftManager.onGetDrafts().isEmpty())
    }

    @Test
    fun deletingAnIdThatNamesAnotherFileLeavesItAlone() {
        val outside = File(activity.filesDir, "keep.json").apply { writeText("{}") }

        // Drafts are .json files in editor_drafts under the files directory, so "../keep" joined
        // there would name files/keep.json, which must still exist afterwards.
        editorContext.draftManager.onDeleteDraft("../keep")

        assertTrue(outside.exists())
    }

    @Test
    fun unreadableDraftFilesAreLeftOutOfTheList() = runBlocking {
        addClip()
        val id = DefaultDraftController(editorContext).saveDraftSafe("", "a", "A")!!
        val dir = File(activity.filesDir, "editor_drafts")
        // Two files the store cannot use are written next to the real draft.
        File(dir, "broken.json").writeText("{not json")
        File(dir, "empty.json").writeText("{}")

        // onInitDraft rescans the folder.
        val store = editorContext.draftManager.apply { onInitDraft() }

        // Only the real draft is listed; the malformed file and the empty object are left out.
        assertEquals(listOf(id), store.onGetDrafts().map { it.uuid })
    }
}
