/*
 * Runs the recorder page end to end through the plugin module on a host activity. start creates
 * the module once, starts it with JSON options, waits for resources, launches PreviewActivity from
 * the intent the host started, and idles the clock. Tests then tap tabs, the shutter, delete icons
 * and "next" while advancing the main looper. They inspect the editor intent, the editor's model,
 * on-screen text or the reply the callback received. The lazy host and its module are shared
 * within a test, and drafts are cleared after each one.
 */
package com.dalrivio.verecorder.record.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.StickerSelectedModel
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.ss.android.dalrivio.VEUtils
import com.ss.ugc.android.editor.components.music.MusicTestKit
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.main.CKEditorActivity
import com.ss.ugc.android.editor.main.R as EditorR
import com.volcengine.ckbase.resource.UserData
import com.zalletec.plugin.hsck.HuoShanModule
import com.zalletec.plugin.hsck.example.HostActivity
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniSDKInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

// init sets the editor SDK up for good (static state): these tests get a sandbox of their own so
// that the other tests still start without it
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalletec.plugin.hsck.example"])
class PreviewActivityPluginTest {
    /**
     * The host is built on first use, and start keeps reusing the same instance.
     */
    private val host by lazy { Robolectric.buildActivity(HostActivity::class.java).setup().get() }
    /**
     * Both kinds of invocation go into one list, so the last entry is the latest reply.
     */
    private val replies = ArrayList<Any?>()
    private val callback = object : UniJSCallback {
        override fun invoke(data: Any?) { replies.add(data) }
        override fun invokeAndKeepAlive(data: Any?) { replies.add(data) }
    }

    // the editors keep drafts where later tests in this sandbox would list them
    @After
    fun deleteDrafts() = ContextProvider.get(host).draftManager.let { d -> d.onInitDraft(); d.onGetDrafts().forEach { d.onDeleteDraft(it.uuid) } }

    /** The page's start with [options], then the recorder opened as CKHomeDelegate does once the licence passes. */
    private fun start(options: String, extras: Bundle? = null): Pair<Intent, PreviewActivity> {
        // The module is created and initialised only when the host has none yet.
        if (host.module == null) host.module = HuoShanModule().apply { mUniSDKInstance = UniSDKInstance(host); init(null, callback) }
        (host.module as HuoShanModule).start(JSONObject.parseObject(options), callback)
        // The page is started only after UserData reports its resources as ready.
        MusicTestKit.waitFor { UserData.isResReady() }
        PreviewActivity.startPreviewActivity(host, extras)
        // Robolectric records the started activity instead of launching it, so PreviewActivity is
        // built from that intent here; the intent is also returned so the recorder's result can
        // later be delivered to the host.
        val opened = shadowOf(host).nextStartedActivityForResult
        val recorder = Robolectric.buildActivity(PreviewActivity::class.java, opened.intent).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return opened.intent to recorder
    }

    private fun itemOf(list: RecyclerView, position: Int): View {
        // A layout pass is needed before findViewHolderForAdapterPosition can return an item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tapVideoTab(recorder: Activity) {
        // Item 1 of the record tab list is the one these tests tap to switch to video.
        itemOf(recorder.findViewById(R.id.record_tab), 1).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Returns null unless the next activity started for a result carries the editor action, so
     * tests can assert that no editor was opened.
     */
    private fun editorOpenedBy(activity: Activity) = shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.action == "record_sdk_action_ve" }

    /**
     * The intent is copied and pointed at CKEditorActivity, so the editor receives the extras the
     * recorder put in.
     */
    private fun openEditor(intent: Intent): CKEditorActivity =
        Robolectric.buildActivity(CKEditorActivity::class.java, Intent(intent).setClass(host, CKEditorActivity::class.java)).setup().get()
            .also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }

    @Test
    fun videoByTheTabAndShutterGoesToTheEditorWithTheStickerAndBackToThePage() {
        val (opened, recorder) = start("{}")
        // The sticker posted here should come back by id and name in the final reply.
        getPreviewViewModel(recorder).stickerSelectedEvent.value = StickerSelectedModel(File(recorder.filesDir, "hat"), "Hat", "st-7")
        tapVideoTab(recorder)
        val shutter = recorder.findViewById<View>(R.id.progress)
        // "next" starts disabled because no segment exists yet.
        assertFalse(recorder.findViewById<View>(R.id.ib_go_editor).isEnabled)
        // the second segment is still recording when "next" is tapped, and goes along
        repeat(2) {
            shutter.performClick()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            // The shutter and "next" both stay shown while a segment records.
            assertTrue(shutter.isShown && recorder.findViewById<View>(R.id.ib_go_editor).isShown)
            // Only the first pass stops its segment, so the second one is still recording when
            // "next" is tapped.
            if (it == 0) shutter.performClick()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        recorder.findViewById<View>(R.id.ib_go_editor).performClick()
        val editorCall = editorOpenedBy(recorder)!!
        assertEquals(20001, editorCall.requestCode)
        // Both segments reach the editor, including the one that was still recording.
        assertEquals(2, editorCall.intent.getStringArrayListExtra("extra_video_path")!!.size)

        val editor = openEditor(editorCall.intent)
        editor.findViewById<View>(EditorR.id.nextBtn).performClick()
        // Tapping the editor's next button finishes it, and waitFor blocks until it does.
        MusicTestKit.waitFor { editor.isFinishing }
        // Results are passed back by hand, from editor to recorder and from recorder to host, and
        // the recorder finishes once the editor result arrives.
        shadowOf(recorder).receiveResult(editorCall.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertTrue(recorder.isFinishing)
        shadowOf(host).receiveResult(opened, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)

        val reply = replies.last() as JSONObject
        // The reply carries code 200 and the id and name of the sticker posted at the start.
        assertEquals(listOf(200, "st-7", "Hat"), listOf(reply["code"], reply["stickerId"], reply["stickerName"]))
    }

    @Test
    fun thePagesLimitStopsASegmentThereAndTheShippedFiltersAreListed() {
        // maxDuration 4 caps each segment.
        val (_, recorder) = start("{maxDuration: 4}")
        val lengths = recorder.findViewById<ViewGroup>(R.id.customLayout).getChildAt(0) as ViewGroup
        // The length row shows the cap as "4s".
        assertEquals("4s", (lengths.getChildAt(1) as TextView).text)
        tapVideoTab(recorder)
        // at the limit the segment is deleted (its delete icon) and the shutter records it again
        repeat(2) {
            // On the second pass the first segment is deleted with its delete icon and then
            // recorded again.
            if (it == 1) (itemOf(recorder.findViewById(R.id.bottom_recycler), 0) as ViewGroup).getChildAt(1).performClick()
            recorder.findViewById<View>(R.id.progress).performClick()
            // Six seconds of clock runs well past the 4 s cap, so the segment is stopped by the
            // limit and not by the shutter.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        }
        recorder.findViewById<View>(R.id.ib_go_editor).performClick()

        val segment = editorOpenedBy(recorder)!!.intent.getStringArrayListExtra("extra_video_path")!!.single()
        // The single segment must last 4 000 ms, within 50 ms.
        assertEquals(4000.0, VEUtils.getVideoFileInfo(segment).duration.toDouble(), 50.0)

        recorder.findViewById<View>(R.id.ll_filter).performClick()
        ShadowLooper.idleMainLooper()
        // The filter panel is looked up by tag in the first fragment's child manager.
        val filters = recorder.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("filter")!!
        // The filters that ship with the module appear as three items in the list at child 1.
        assertEquals(3, ((filters.requireView() as ViewGroup).getChildAt(1) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun aDeleteShowsTheLengthLeftRecorded() {
        val (_, recorder) = start("{}")
        tapVideoTab(recorder)
        val shutter = recorder.findViewById<View>(R.id.progress)
        // The loop records segments of 1 s and then 2 s, and idles 1 s after each stop.
        for (seconds in 1L..2L) {
            shutter.performClick()
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
            shutter.performClick()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        val time = recorder.findViewById<TextView>(R.id.tv_record_time)
        // The total is 1 + 2 = 3 s, shown as "00:03".
        assertEquals("00:03", time.text)
        (itemOf(recorder.findViewById(R.id.bottom_recycler), 1) as ViewGroup).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        // Deleting item 1, the 2 s segment, leaves 1 s, shown as "00:01".
        assertEquals("00:01", time.text)
    }

    @Test
    fun aDuetOpensTheEditorAtItsEnd() {
        val duet = File(host.filesDir, "duet.mp4").apply { writeText("VESEG 2000 1.0 720 1280\n") }
        val audio = MusicTestKit.writeWav(File(host.filesDir, "duet.wav"), 2.0)
        // These extras mark the start as a duet and give the video and audio paths.
        val (_, recorder) = start("{}", Bundle().apply {
            putBoolean("isDuet", true); putString("duetVideoPath", duet.path); putString("duetAudioPath", audio.path)
        })
        tapVideoTab(recorder)
        recorder.findViewById<View>(R.id.progress).performClick()
        // Only the shutter is tapped, and three seconds of clock runs the recording past the
        // duet's end.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        // The editor was opened with one segment even though "next" was never tapped.
        assertEquals(1, editorOpenedBy(recorder)!!.intent.getStringArrayListExtra("extra_video_path")!!.size)
    }

    @Test
    fun aSecondStartOpensACleanRecorderAndAnEditorWithoutTheEarlierSong() {
        val song = MusicTestKit.writeWav(File(host.filesDir, "song.wav"), 2.0)
        // Counts the audio tracks in an editor's model.
        val songs = { editor: CKEditorActivity -> ContextProvider.get(editor).getNLEModel().tracks.count { it.trackType == NLETrackType.AUDIO } }
        // The first start passes a song through the musicPath option.
        val (_, first) = start("{musicPath: '${song.path}'}")
        first.findViewById<View>(R.id.ll_sticker).performClick()
        ShadowLooper.idleMainLooper()
        first.findViewById<View>(R.id.bottom_start).performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_capture).visibility)
        first.findViewById<View>(R.id.progress).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // This editor was opened without a tap on "next".
        val firstEditor = openEditor(editorOpenedBy(first)!!.intent)
        // The song shows up in the first editor as one audio track.
        assertEquals(1, songs(firstEditor))
        // Both activities are finished before the second start.
        firstEditor.finish(); first.finish()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // The second start passes no options.
        val (_, second) = start("{}")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The new page shows no capture icon and has no editor intent pending, so nothing carried
        // over from the first run.
        assertTrue(second.findViewById<View>(R.id.iv_capture).visibility != View.VISIBLE)
        assertNull(editorOpenedBy(second))
        tapVideoTab(second)
        second.findViewById<View>(R.id.progress).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        second.findViewById<View>(R.id.progress).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        second.findViewById<View>(R.id.ib_go_editor).performClick()
        // The second editor has no audio track, so the earlier song was not kept.
        assertEquals(0, songs(openEditor(editorOpenedBy(second)!!.intent)))
    }
}
