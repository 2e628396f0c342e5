/*
 * Opens the full CKEditorActivity under Robolectric, with the SDK set to CKFunctionBarConfig and
 * an export that finishes with a result. The tests check screen-level flows: two clips reaching
 * the main track and the track panel, a top bar rebuilt after a resolution was chosen, and an
 * empty album import closing the screen. They also check the names of repeated audio extractions,
 * a live recording placed at the playhead, and a keyframe added and then undone. Helpers write
 * clip files, open the screen on one clip, click function-bar items by type and gather audio
 * slots.
 */
package com.ss.ugc.android.editor.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.components.base.api.IFunctionBarService
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarController
import com.ss.ugc.android.editor.components.base.topfunctionbar.view.CKDefaultTopFunctionBarView
import com.ss.ugc.android.editor.components.music.MusicTestKit
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.getAudioTrackList
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.main.bottom.panel.record.SoundRecordViewModel
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.init.config.FinishWithResultCompilerConfig
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.viewmodels.CKTrackPanelViewModel
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.ss.ugc.android.editor.track.widget.TrackConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CKEditorScreenEditorTest {

    @Before
    fun setUp() {
        EditorSDK.getInstance().init(
            EditorConfig.Builder().context(RuntimeEnvironment.getApplication())
                .functionBarConfig(CKFunctionBarConfig())
                .compileActionConfig(FinishWithResultCompilerConfig())
                .builder(),
            true
        )
    }

    /**
     * Writes a one-line text file carrying durationMs into the app's files dir and returns its
     * path, for use in the extra_video_path list.
     */
    private fun clip(name: String, durationMs: Long): String =
        File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeText("VESEG $durationMs 1.0 720 1280\n") }.path

    /**
     * The type goes into extra_key_from_type: 2 with media type 3 and clip paths opens on those
     * clips, while 3 with no media makes the screen finish.
     */
    private fun editorIntent(type: Int) = Intent(RuntimeEnvironment.getApplication(), CKEditorActivity::class.java)
        .setAction("record_sdk_action_ve")
        .putExtra("extra_key_from_type", type)

    @Test
    fun theScreenOpensOnTwoRecordedClipsAndShowsTheirSlots() {
        val intent = editorIntent(2).putExtra("extra_media_type", 3)
            .putStringArrayListExtra("extra_video_path", arrayListOf(clip("a.mp4", 2000), clip("b.mp4", 3000)))
        val activity = Robolectric.buildActivity(CKEditorActivity::class.java, intent).setup().get()
        // Lets 500 ms of posted loading run before the model and panel are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertFalse(activity.isFinishing)
        assertEquals(2, ContextProvider.get(activity).getMainTrack().slots.size)
        // The track panel's view model must show the same two slots as the model's main track.
        val shown = ViewModelProvider(activity).get(CKTrackPanelViewModel::class.java).mainTrackState.value
        assertEquals(2, shown?.slots?.size)
    }

    @Test
    fun aTopBarBuiltAfterAResolutionWasChosenBuilds() {
        val activity = openOnAClip()
        // The first controller stores the chosen resolution; a controller built afterwards must
        // still create its resolution view.
        TopFunctionBarController(activity, CKDefaultTopFunctionBarView(activity)).changeDefaultResolutionValue("1080p")
        val again = TopFunctionBarController(activity, CKDefaultTopFunctionBarView(activity))
        assertNotNull(again.getView<View>(com.ss.ugc.android.editor.components.R.id.topBarResolutionValueViewId))
    }

    @Test
    fun anAlbumImportWithNoMediaFinishesTheScreen() {
        val activity = Robolectric.buildActivity(CKEditorActivity::class.java, editorIntent(3)).setup().get()

        assertTrue(activity.isFinishing)
    }

    private fun openOnAClip(): CKEditorActivity {
        val intent = editorIntent(2).putExtra("extra_media_type", 3)
            .putStringArrayListExtra("extra_video_path", arrayListOf(clip("a.mp4", 2000)))
        return Robolectric.buildActivity(CKEditorActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
    }

    private fun clickFunctions(activity: CKEditorActivity, vararg types: String) {
        // The controller is looked up by the activity; types are clicked in order, so a parent
        // such as "audio" comes before its child.
        val bar = ServiceManager.getService(IFunctionBarService::class.java).getFuncBarController(activity)!!.functionBarView!!
        types.forEach { bar.performItemClick(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun audioSlots(activity: CKEditorActivity) =
        getAudioTrackList(ContextProvider.get(activity).getNLEModel()).flatMap { it.slots }

    @Test
    fun twoExtractionsInARowAreNamedOneAndTwo() {
        val activity = openOnAClip()
        // A 1.0 s WAV, whose slot duration is later expected to be 1_000_000 µs.
        val extracted = MusicTestKit.writeWav(File(activity.filesDir, "extracted.wav"), 1.0).path
        clickFunctions(activity, "audio", "add_extract_audio")
        repeat(2) {
            // as the extraction hands its file on
            activity.supportFragmentManager.fragments.forEach {
                // Request code 3012 with the file under "editor_album_extract_audio" is the result
                // the extraction receiver reads.
                it.onActivityResult(3012, Activity.RESULT_OK, Intent().putExtra("editor_album_extract_audio", extracted))
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The two extractions are numbered in turn; sorting keeps the check independent of slot
        // order.
        assertEquals(listOf("Extracted audio 1", "Extracted audio 2"), audioSlots(activity).map { it.getExtra("music_name") }.sorted())
        assertEquals(1_000_000L, audioSlots(activity).first().duration)
    }

    @Test
    fun aRecordingFromTheRecordPageIsShownAsItGrowsAndAddedAsARecordSlotAtThePlayhead() {
        // RATE / 2 samples is half a second at SoundRecordViewModel.RATE; once left reaches 0 the
        // source returns 0 and sleeps, so recording continues without new samples.
        var left = SoundRecordViewModel.RATE / 2 // half a second of sound, then the microphone waits
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                val n = minOf(sizeInShorts, left).also { left -= it }
                if (n == 0) Thread.sleep(5)
                // A square wave with a period of 20 samples and amplitude ±8000, so the waveform
                // has nonzero points.
                for (i in 0 until n) audioData[offsetInShorts + i] = (if (i % 20 < 10) 8000 else -8000).toShort()
                return n
            }
        })
        // The record page needs RECORD_AUDIO granted before the first click, or recording cannot
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = openOnAClip()
        // Pausing keeps the playhead at 1000 ms, which becomes the recording start of 1_000_000
        // µs.
        ContextProvider.get(activity).player.run { pause(); seek(1000) }
        clickFunctions(activity, "audio", "type_audio_record")
        val button = activity.findViewById<Button>(R.id.btnSoundRecord)
        val panel = activity.findViewById<TrackPanel>(R.id.trackPanel).multiTrackAdapter.audioTrackAdapter

        button.performClick()
        // The panel's waveform grows while recording runs; 10 points is what the half second of
        // samples yields here.
        MusicTestKit.waitFor { panel.recordWavePoints.size == 10 }
        assertEquals(1_000_000L, panel.recordPosition)
        button.performClick()
        // The source is static on ShadowAudioRecord, so it is cleared for later tests.
        ShadowAudioRecord.clearSource()

        val slot = audioSlots(activity).single()
        assertEquals(NLEResType.RECORD, slot.mainSegment.resource.resourceType)
        assertEquals("Record audio1", slot.getExtra("music_name"))
        // The slot starts at the 1 s playhead and lasts the 0.5 s actually recorded, so it ends at
        // 1.5 s.
        assertEquals(1_000_000L to 1_500_000L, slot.startTime to slot.endTime)
        assertFalse(panel.isRecording)
    }

    @Test
    fun theKeyframeButtonAddsAKeyframeOfTheSelectedClipAtThePlayhead() {
        val activity = openOnAClip()
        val editorContext = ContextProvider.get(activity)
        val button = activity.findViewById<View>(R.id.iv_add_keyframe)
        // A select event with no slot hides the keyframe button; selecting the clip makes it
        // visible but not selected.
        editorContext.setVariable("select_slot_event", SelectSlotEvent(null))
        assertEquals(View.INVISIBLE, button.visibility)
        editorContext.setVariable("select_slot_event", SelectSlotEvent(editorContext.getMainTrack().slots.single()))
        editorContext.player.run { pause(); seek(1000) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE to false, button.visibility to button.isSelected)

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val clip = editorContext.getMainTrack().slots.single()
        // The keyframe lands at the 1000 ms playhead, i.e. 1_000_000 µs, and the button turns
        // selected because the playhead sits on it.
        assertEquals(listOf(1_000_000L), clip.keyframes.map { it.startTime })
        assertTrue(button.isSelected)
        val segment = activity.findViewById<MultiTrackLayout>(R.id.multiTrack).getChildAt(0)
        val canvas = Canvas(Bitmap.createBitmap(segment.width, segment.height, Bitmap.Config.ARGB_8888))
        segment.draw(canvas)
        // The segment draws the keyframe as a circle at 1000 ms × PX_MS pixels from its left edge.
        assertEquals(1000 * TrackConfig.PX_MS, shadowOf(canvas).getDrawnCircle(0).centerX)
        val undo = activity.findViewById<View>(R.id.iv_editor_pre)
        repeat(2) { undo.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // the second undo finds the opened timeline, the first point of the history: it stays, the editor with it
        assertEquals(1, editorContext.getMainTrack().slots.size)
        assertTrue(editorContext.getMainTrack().slots.single().keyframes.isEmpty())
        // After both undos no history is left: the editor can't undo, the undo button is disabled
        // and the screen stays open.
        assertFalse(editorContext.nleEditor.canUndo() || undo.isEnabled || activity.isFinishing)
    }
}
