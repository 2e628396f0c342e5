/*
 * Drives the full editor screen under Robolectric the way a user would. setUp opens
 * CKEditorActivity with two 2 s recorded clips and switches to the edit layout. Each test then
 * taps function-bar entries, picks rows from the panel list or answers document pickers, and
 * checks the NLE model held by the editor context. Every tap, pick or picker answer is followed by
 * idle(), so work the screen posted to the paused main looper has run before anything is asserted.
 * Picked videos come through VideoDocuments, and each one's content is a stream registered on the
 * shadow content resolver.
 */
package com.ss.ugc.android.editor.main

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.ResourceConfig
import com.ss.ugc.android.editor.bottom.functionbar.HorizontalFuncBarFragment
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getFilterAdjustTrackList
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getPipTrackList
import com.ss.ugc.android.editor.core.isAdjustFilter
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.resource.BuildInResourceProvider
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
import java.time.Duration

private const val DOCUMENTS = "com.example.documents"

/** The device's documents as the picker hands them on, each an mp4 video. */
class VideoDocuments : ContentProvider() {
    override fun onCreate() = true
    /**
     * Only the type answers anything: every URI reports video/mp4, query returns null and writes
     * change no rows, so a picked file's content comes from the stream answerPicker registers.
     */
    override fun getType(uri: Uri) = "video/mp4"
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** The editor as the recorder opens it (two recorded clips), worked through its function bar. */
@RunWith(RobolectricTestRunner::class)
class FunctionBarReachEditorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: CKEditorActivity
    private lateinit var editorContext: NLEEditorContext

    @Before
    fun setUp() {
        // screens of earlier tests stay alive and would take this screen's playground messages
        (LiveDataBus::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveDataBus.getInstance()) as MutableMap<*, *>).remove("key_mainViewModel")
        // Creates empty folders under filesDir/resource named after an effect, an adjust and a
        // blend resource; the blend test checks that its pick ends with blend/multiply.
        listOf("video_effect/flash", "adjust/brightness", "blend/multiply").forEach { File(app.filesDir, "resource/$it").mkdirs() }
        // The second argument is the flag FunctionHandlersEditorTest passes as replace, so this
        // setup's config, with CKFunctionBarConfig, is the one installed for this test.
        EditorSDK.getInstance().init(
            EditorConfig.Builder().context(app).functionBarConfig(CKFunctionBarConfig())
                .resourceProvider(BuildInResourceProvider(app, ResourceConfig.Builder().builder())).builder(),
            true
        )
        // The action and extras are the ones the recorder passes; two 2000 ms clips put the main
        // track at 0–2 s and 2–4 s, which the add-media test relies on.
        val intent = Intent(app, CKEditorActivity::class.java).setAction("record_sdk_action_ve")
            .putExtra("extra_key_from_type", 2).putExtra("extra_media_type", 3)
            .putStringArrayListExtra("extra_video_path", arrayListOf(clip("a.mp4"), clip("b.mp4")))
        // setup() takes the activity through create, start and resume before the editor context is
        // fetched for it.
        activity = Robolectric.buildActivity(CKEditorActivity::class.java, intent).setup().get()
        editorContext = ContextProvider.get(activity)
        // Registered before any picker is answered, so URIs under the DOCUMENTS authority resolve
        // to VideoDocuments.
        Robolectric.setupContentProvider(VideoDocuments::class.java, DOCUMENTS)
        activity.findViewById<View>(R.id.leftBtn).performClick() // the edit layout
        idle()
    }

    /**
     * Writes a one-line text file whose second field is the length in ms and returns its path;
     * answerPicker reuses it, so the replace test can compare file text.
     */
    private fun clip(name: String, ms: Int = 2000): String =
        File(app.filesDir, name).apply { writeText("VESEG $ms 1.0 720 1280\n") }.path

    /**
     * Runs the main looper's tasks, delayed ones included, that fall due within the next 300 ms of
     * the paused clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Looked up on every use instead of cached, so each call sees whichever
     * HorizontalFuncBarFragment is in the container at that moment.
     */
    private val bar get() = activity.supportFragmentManager.findFragmentById(R.id.function_bar_container) as HorizontalFuncBarFragment

    /**
     * Types are clicked in the given order with an idle() after each, so a submenu opened by one
     * item, e.g. "type_cut_speed", is showing before "curve_speed" is clicked.
     */
    private fun tap(vararg types: String) = types.forEach { bar.performItemClick(it); idle() }

    private fun pick(index: Int) {
        // The list is searched only inside the panel container, and the row is clicked by position
        // with a null view and id 0.
        activity.findViewById<View>(R.id.function_panel_container).findViewById<ListView>(R.id.lvPanelItems)
            .performItemClick(null, index, 0)
        idle()
    }

    /** Answers the document picker the screen opened with [requestCode] with a video [name] of [ms] ms, as its content URI. */
    private fun answerPicker(requestCode: Int, name: String, ms: Int = 2000) {
        // Takes the latest activity started for result; the assert then checks the request code
        // the entry used (3001 add media, 3002 picture-in-picture, 3008 replace in these tests).
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(requestCode, request.requestCode)
        val uri = Uri.parse("content://$DOCUMENTS/$name")
        // Reading the URI yields the clip text written by clip(), so the editor sees the ms value
        // the test chose.
        shadowOf(app.contentResolver).registerInputStream(uri, File(clip(name, ms)).inputStream())
        // Delivers RESULT_OK with the URI as data to the request just taken, as a picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    @Test
    fun theMainClipMenuComesUpFromTheBarAndItsEntriesChangeTheClip() {
        // Tapping "cut" leaves a main-track clip selected; that slot is kept and checked after
        // each later step.
        tap("cut")
        val clip = editorContext.selectedTrackSlot!!
        assertTrue(bar.getShowFuncList()!!.any { it.type == "type_cut_split" })

        tap("type_coordinate_position")
        pick(1) // top
        assertEquals(0.5f, clip.transformY)

        tap("type_cut_speed", "curve_speed")
        pick(2) // bullet: mean speed 1.4
        assertEquals("Bullet", clip.getExtra("curve_speed_name"))
        // The 2 s clip at mean speed 1.4 lasts 2,000,000 / 1.4 = 1,428,571.4 µs, truncated by
        // toLong to 1,428,571.
        assertEquals((2_000_000 / 1.4).toLong(), clip.endTime - clip.startTime)

        tap("type_cut_replace")
        answerPicker(3008, "c.mp4", 3000)
        // The clip's video segment now reads the text written for c.mp4, with 3000 in its length
        // field.
        assertEquals("VESEG 3000 1.0 720 1280\n", File(NLESegmentVideo.dynamicCast(clip.mainSegment).avFile.resourceFile).readText())

        // seek takes ms: 500 ms lies inside the selected clip, so the split turns two slots into
        // three.
        editorContext.player.seek(500)
        tap("type_cut_split")
        assertEquals(3, editorContext.getMainTrack().slots.size)
    }

    @Test
    fun theRootEffectAdjustAndAddMediaEntriesEachAddOnce() {
        tap("video_effect")
        pick(0)
        // Effects may sit on several effect tracks, so slots are summed across all of them; one
        // pick must add exactly one.
        assertEquals(1, editorContext.getNLEModel().tracks.filter { it.trackType == NLETrackType.EFFECT }.sumOf { it.slots.size })

        tap("global_adjust", "add_global_adjust")
        pick(0)
        // single() on both the track list and its slots requires exactly one adjust track holding
        // one adjust slot.
        assertTrue(getFilterAdjustTrackList(editorContext.getNLEModel()).single().slots.single().isAdjustFilter())

        editorContext.player.seek(3500) // in the last clip
        activity.findViewById<View>(R.id.tvAddMedia).performClick()
        answerPicker(3001, "c.mp4", 3000)
        // The 3 s clip c.mp4 lands after both 2 s clips, in µs: 0–2 s, 2–4 s, then 4–7 s.
        assertEquals(
            listOf(0L to 2_000_000L, 2_000_000L to 4_000_000L, 4_000_000L to 7_000_000L),
            editorContext.getMainTrack().sortedSlots.map { it.startTime to it.endTime }
        )
        // totalDuration is in ms: 7000 matches the 7,000,000 µs end of the last slot.
        assertEquals(7000L, editorContext.player.totalDuration()) // the player and the export have the clip
        assertEquals("00:07", activity.findViewById<TextView>(R.id.tv_total_time).text.toString())
    }

    @Test
    fun overlaysAddedFromThePipEntryTakeABlendModeAndChangeLayers() {
        tap("pip", "add_pip")
        answerPicker(3002, "c.mp4")
        tap("pip", "add_pip")
        answerPicker(3002, "d.mp4")
        val pips = getPipTrackList(editorContext.getNLEModel())
        // Each overlay gets its own picture-in-picture track, and the later one is left selected.
        assertEquals(2, pips.size)
        val overlay = editorContext.selectedTrackSlot!!
        assertEquals(pips.last().slots.single(), overlay)

        tap("type_cut_blendmode")
        pick(0)
        // Row 0 of the blend list is the blend/multiply folder made in setUp.
        assertTrue(NLESegmentVideo.dynamicCast(overlay.mainSegment).blendFile.resourceFile.endsWith("blend/multiply"))

        tap("type_cut_pip_layer")
        pick(1) // a layer down
        // After one layer down, the overlay that sat on the last pip track is the only slot of the
        // first.
        assertEquals(overlay, getPipTrackList(editorContext.getNLEModel()).first().slots.single())
    }
}
