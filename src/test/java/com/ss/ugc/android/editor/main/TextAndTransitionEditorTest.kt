/*
 * Runs CKEditorActivity under Robolectric with two recorded clips of 2 s and 3 s, and checks text
 * stickers, text templates and clip transitions in the NLE model. setUp first copies the shipped
 * resources out of the assets and waits for the copy to finish. It then initialises EditorSDK with
 * a settings font, the function bar config and a resource provider, and only after that opens the
 * activity. Helpers click function-bar entries through the function bar service, type into the
 * text panel, pick list rows or tap the track view, each followed by idle() so posted work runs
 * before the asserts.
 */
package com.ss.ugc.android.editor.main

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.bytedance.ies.nle.editor_jni.NLESegmentTextSticker
import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.ResourceConfig
import com.ss.ugc.android.editor.base.event.TextTemplatePanelTabEvent
import com.ss.ugc.android.editor.base.viewmodel.PreviewStickerViewModel
import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getStickerTrackList
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.config.CKKVSettings
import com.ss.ugc.android.editor.main.init.config.FinishWithResultCompilerConfig
import com.ss.ugc.android.editor.main.resource.BuildInResourceProvider
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.volcengine.ckbase.resource.ResInitHelper
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class TextAndTransitionEditorTest {
    /**
     * A getter, so each use asks RuntimeEnvironment for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: CKEditorActivity
    private lateinit var editorContext: NLEEditorContext

    @Before
    fun setUp() {
        // the shipped resources, copied out of the assets as the plug-in's init does
        AppSingleton.bindInstance(app)
        var copied = false
        // The copy reports through a callback; the loop sleeps 10 ms and idles the main looper
        // between checks, so a callback posted to the main thread can run, and it spins until the
        // flag is set.
        ResInitHelper.copyResourceToLocal { _, _ -> copied = true }
        while (!copied) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        EditorSDK.getInstance().init(
            EditorConfig.Builder().context(app)
                .kvSettings(CKKVSettings("/font/text.otf"))
                .functionBarConfig(CKFunctionBarConfig())
                .resourceProvider(BuildInResourceProvider(app, ResourceConfig.Builder().builder()))
                .compileActionConfig(FinishWithResultCompilerConfig())
                .builder(),
            true
        )
        val intent = Intent(app, CKEditorActivity::class.java).setAction("record_sdk_action_ve")
            .putExtra("extra_key_from_type", 2).putExtra("extra_media_type", 3)
            .putStringArrayListExtra("extra_video_path", arrayListOf(clip("a.mp4", 2000), clip("b.mp4", 3000)))
        activity = Robolectric.buildActivity(CKEditorActivity::class.java, intent).setup().get()
        // Idles before reading the context, so work the activity posted while starting has run.
        idle()
        editorContext = ContextProvider.get(activity)
    }

    private fun clip(name: String, durationMs: Long): String =
        File(app.filesDir, name).apply { writeText("VESEG $durationMs 1.0 720 1280\n") }.path

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun barClick(type: String) {
        // Goes through the function bar service's controller for this activity instead of a
        // fragment lookup; each !! fails the test if that link is null.
        CKServiceProvider.functionBarService!!.getFuncBarController(activity)!!.functionBarView!!.performItemClick(type)
        idle()
    }

    private fun type(text: String) {
        // For templates, line breaks in the typed text separate one line from the next.
        activity.findViewById<EditText>(R.id.etPanelText).setText(text)
        activity.findViewById<View>(R.id.btnPanelTextDone).performClick()
        idle()
    }

    private fun pick(position: Int) {
        // Unlike FunctionBarReachEditorTest, the list is found anywhere in the activity; the row
        // is clicked by position with a null view and id 0.
        activity.findViewById<ListView>(R.id.lvPanelItems).performItemClick(null, position, 0)
        idle()
    }

    /**
     * All slots of all sticker tracks, so both text stickers and text templates are found here.
     */
    private fun texts() = getStickerTrackList(editorContext.getNLEModel()).flatMap { it.slots }

    @Test
    fun aTypedTextIsAddedAtThePlayheadInTheSettingsFontThenEditedAndDeleted() {
        // Pausing first keeps the playhead at 1000 ms, so the text starts there.
        editorContext.player.pause()
        editorContext.player.seek(1000)
        barClick("add_text_sticker")
        type("Hello")

        val slot = texts().single()
        val text = NLESegmentTextSticker.dynamicCast(slot.mainSegment)
        assertEquals("Hello", text.content)
        assertEquals("/font/text.otf", text.style.font.resourceFile)
        // 1000 ms becomes 1,000,000 µs, and the new text lasts 3 s, ending at 4,000,000 µs.
        assertEquals(1_000_000L to 4_000_000L, slot.startTime to slot.endTime)

        barClick("text_sticker_editor")
        // The editor entry opens with the current content already in the text field.
        assertEquals("Hello", activity.findViewById<EditText>(R.id.etPanelText).text.toString())
        type("Bye")
        assertEquals("Bye", NLESegmentTextSticker.dynamicCast(texts().single().mainSegment).content)

        barClick("text_sticker_delete")
        assertTrue(texts().isEmpty())
    }

    @Test
    fun aBlankTextIsNotAdded() {
        barClick("add_text_sticker")
        type("  ")

        // Two spaces count as blank, so no sticker slot is added.
        assertTrue(texts().isEmpty())
    }

    @Test
    fun aShippedTemplateIsAddedWithItsTextsAndEditedLineByLine() {
        barClick("text_template")
        pick(1) // caption, title_subtitle

        val template = NLESegmentTextTemplate.dynamicCast(texts().single().mainSegment)
        // The template picked at row 1 brings two text clips with its own words.
        assertEquals(listOf("Title", "Subtitle"), template.textClips.map { it.content })
        barClick("text_template_edit")
        // The newline splits the typed text into one line per template text clip, in order.
        type("Hi\nThere")
        assertEquals(listOf("Hi", "There"), template.textClips.map { it.content })

        // a double tap on the second line on the preview: that line's edit keeps no blank text
        PreviewStickerViewModel.get(activity).stickerUIViewModel.textTemplatePanelTab.value = TextTemplatePanelTabEvent(1, 1)
        barClick("text_template")
        type("  ")
        // Both lines keep their text, because the blank entry for the second line is dropped.
        assertEquals(listOf("Hi", "There"), template.textClips.map { it.content })
    }

    @Test
    fun aTapOnTheJointOfTwoClipsSetsAndRemovesTheFirstOnesTransitionAndUndoTakesItBack() {
        val track = activity.findViewById<MultiTrackLayout>(R.id.multiTrack)
        // x is in the track layout's own coordinates; 10 px past the second child's left edge
        // lands on that clip.
        tap(track, track.getChildAt(1).left + 10f) // selects the second clip
        // 2 px inside the first child's right edge is the joint with the next clip, which opens
        // the transition list.
        tap(track, track.getChildAt(0).right - 2f) // the joint
        pick(1) // None, dissolve, slide

        val first = { editorContext.getMainTrack().sortedSlots.first() }
        // The dissolve sits on the first clip's end with a length of 500,000 µs, i.e. 0.5 s.
        assertEquals(500_000L, first().endTransition.transitionDuration)
        assertTrue(first().endTransition.resource.resourceFile.endsWith("transition/dissolve"))
        editorContext.nleEditor.undo()
        // One undo takes the transition away; pick() then reuses the same list without another
        // tap.
        assertNull(first().endTransition)
        // Row 2 is slide; row 0, None, removes the transition again.
        pick(2)
        assertTrue(first().endTransition.resource.resourceFile.endsWith("transition/slide"))
        pick(0)
        assertNull(first().endTransition)
    }

    /**
     * Sends a down and an up 10 ms apart at the same x and at y 5, then idles so the layout's
     * handling runs.
     */
    private fun tap(view: View, x: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5f, 0))
        idle()
    }
}
