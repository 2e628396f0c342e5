/*
 * Calls the bottom-bar function handlers directly on a plain FragmentActivity, without
 * CKEditorActivity, and checks what each entry does to the NLE model. setUp builds the model by
 * hand: two 2 s slots on the main track, each cut from the first 2 s of a 10 s video, committed
 * together with the first one selected. It then copies the shipped resources and initialises
 * EditorSDK, so panels have entries to list. Each handler gets the id of a FrameLayout filling the
 * activity and opens its panel there, and tests click rows or move seek bars inside that
 * container. After an undo the model holds new slot objects, so undoAndSelectFirst selects the
 * first clip again before the next handler call.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentFilter
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.ResourceConfig
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.event.PanelEvent
import com.ss.ugc.android.editor.core.getVariable
import com.ss.ugc.android.editor.components.mask.MaterialVideoMask
import com.ss.ugc.android.editor.components.music.MusicTestKit
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.getAudioTrackList
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.resource.BuildInResourceProvider
import com.volcengine.ckbase.resource.ResInitHelper
import com.volcengine.ckbase.singleton.AppSingleton
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FunctionHandlersEditorTest {
    private lateinit var activity: FragmentActivity
    private lateinit var editorContext: NLEEditorContext
    private lateinit var clip: NLETrackSlot
    /**
     * A fresh id for the FrameLayout that holds handler panels; panelView searches only inside it.
     */
    private val container = View.generateViewId()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = container })
        editorContext = ContextProvider.get(activity)
        editorContext.init(activity.filesDir.path, null)
        // a 2 s clip of a 10 s file, and a second one after it
        clip = clip(0)
        editorContext.getMainTrack().addSlot(clip)
        editorContext.getMainTrack().addSlot(clip(2_000_000))
        // Commits both added slots as one step, so an undo in the split test returns to these two
        // clips and not to an empty track.
        editorContext.nleEditor.commitDone()
        editorContext.selectedTrack = editorContext.getMainTrack()
        editorContext.selectedTrackSlot = clip
        // the shipped resources, copied out of the assets as the plug-in's init does
        AppSingleton.bindInstance(activity.application)
        var copied = false
        ResInitHelper.copyResourceToLocal { _, _ -> copied = true }
        // Blocks until the copy callback has set the flag.
        MusicTestKit.waitFor { copied }
        EditorSDK.instance.init(
            EditorConfig.Builder().context(activity)
                .resourceProvider(BuildInResourceProvider(activity, ResourceConfig.Builder().builder())).builder(),
            replace = true
        )
    }

    private fun clip(start: Long) = NLETrackSlot().apply {
        mainSegment = NLESegmentVideo().apply {
            // All values are in µs: the file lasts 10,000,000 and the segment uses 0 to 2,000,000
            // of it, so each slot is 2 s long.
            setAVFile(NLEResourceAV().apply { resourceFile = "/media/a.mp4"; resourceType = NLEResType.VIDEO; duration = 10_000_000 })
            timeClipStart = 0
            timeClipEnd = 2_000_000
        }
        startTime = start
        endTime = start + 2_000_000
    }

    private fun click(handler: BaseFunctionHandler, type: String) {
        // The title plays no part in these tests; only the type decides which entry the handler
        // runs.
        val item = FunctionItem.Builder().title(R.string.ck_speed).type(type).build()
        // Fails early if the handler does not claim this type, instead of the click silently doing
        // nothing.
        assertTrue(handler.isNeedHandle(item))
        handler.onHandleClicked(item)
    }

    private fun <T : View> panelView(id: Int): T = activity.findViewById<View>(container).findViewById(id)

    /** Undo puts new slots in the model: the first clip is selected again. */
    private fun undoAndSelectFirst() {
        editorContext.nleEditor.undo()
        editorContext.selectedTrack = editorContext.getMainTrack()
        // sortedSlots is ordered by start time, so first() is the slot at 0.
        editorContext.selectedTrackSlot = editorContext.getMainTrack().sortedSlots.first()
    }

    private fun slotsOfMainTrack() = editorContext.getMainTrack().sortedSlots.map { it.startTime to it.endTime }

    @Test
    fun splitDeleteAndCopyChangeTheClipsAndUndoRestoresThem() {
        val handler = VideoCutFunctionHandler(activity, container)
        var deleted: FunctionItem? = null
        handler.setFunctionItemDeleted { deleted = it }
        // The starting layout, compared after each undo: 0–2 s and 2–4 s in µs.
        val before = slotsOfMainTrack()

        // seek takes ms: 500 ms is 500,000 µs, where the split cuts the first clip.
        editorContext.player.seek(500)
        click(handler, "type_cut_split")
        assertEquals(listOf(0L to 500_000L, 500_000L to 2_000_000L, 2_000_000L to 4_000_000L), slotsOfMainTrack())
        undoAndSelectFirst()
        assertEquals(before, slotsOfMainTrack())

        click(handler, "type_cut_copy")
        // The copy of the selected 2 s clip goes right after it, pushing the second clip to 4–6 s.
        assertEquals(listOf(0L to 2_000_000L, 2_000_000L to 4_000_000L, 4_000_000L to 6_000_000L), slotsOfMainTrack())
        undoAndSelectFirst()
        assertEquals(before, slotsOfMainTrack())

        click(handler, "type_cut_delete")
        assertEquals(1, editorContext.getMainTrack().slots.size)
        // The delete entry hands its item to the callback set above.
        assertEquals("type_cut_delete", deleted?.type)
        undoAndSelectFirst()
        assertEquals(before, slotsOfMainTrack())
    }

    @Test
    fun speedPickSetsTheClipSpeedAndItsLengthFollows() {
        click(VideoCutFunctionHandler(activity, container), "speed")

        val list = panelView<ListView>(R.id.lvPanelItems)
        list.performItemClick(null, 2, 0) // 2x

        val segment = NLESegmentVideo.dynamicCast(clip.mainSegment)
        assertEquals(2f, segment.absSpeed)
        // 2,000,000 µs of source played at 2x lasts 1,000,000 µs, so endTime moves in.
        assertEquals(1_000_000L, clip.endTime - clip.startTime)
        assertTrue(editorContext.nleEditor.canUndo())
    }

    @Test
    fun volumeSetsTheClipsVolume() {
        click(VideoCutFunctionHandler(activity, container), "type_cut_volume")
        val volume = panelView<SeekBar>(R.id.sbPanelValue)
        volume.progress = 40
        // Only the stop-tracking callback is fired, and it turns progress 40 into volume 0.4.
        shadowOf(volume).onSeekBarChangeListener.onStopTrackingTouch(volume)

        // The video segment is read as an audio segment to get its volume; 0.001 allows for float
        // rounding.
        assertEquals(0.4f, NLESegmentAudio.dynamicCast(clip.mainSegment).volume, 0.001f)
        assertTrue(editorContext.nleEditor.canUndo())
    }

    @Test
    fun aShippedFilterPickAddsTheFilterOverTheClipsTime() {
        click(FilterFunctionHandler(activity, container), "cut_filter")
        panelView<ListView>(R.id.lvPanelItems).performItemClick(null, 0, 0)

        val filter = clip.filters.single()
        // Row 0 is the shipped "cool" filter, whose effect resource is a folder copied from the
        // assets.
        assertEquals("cool", NLESegmentFilter.dynamicCast(filter.segment).filterName)
        assertTrue(File(NLESegmentFilter.dynamicCast(filter.segment).effectSDKFilter.resourceFile).isDirectory)
        // The filter covers the clip from its start to its measured end.
        assertEquals(clip.startTime to clip.measuredEndTime, filter.startTime to filter.endTime)
    }

    @Test
    fun aMaskPickPutsTheMaskOfThatKindOnTheClipAndOpensTheMaskEditing() {
        click(VideoCutFunctionHandler(activity, container), "type_video_mask")
        panelView<ListView>(R.id.lvPanelItems).performItemClick(null, 1, 0) // after "None": circle

        val mask = clip.masks.single().segment
        assertEquals(MaterialVideoMask.ResourceType.CIRCLE, MaterialVideoMask.ResourceType.parseName(mask.maskType))
        assertTrue(mask.effectSDKMask.resourceFile.endsWith("video_mask/circle"))
        // Picking a mask also stores an open event for the mask-editing panel in the context
        // variable "panel_operation_event".
        assertEquals(PanelEvent(PanelEvent.Panel.VIDEO_MASK, PanelEvent.State.OPEN), editorContext.getVariable<PanelEvent?>("panel_operation_event", null))

        panelView<ListView>(R.id.lvPanelItems).performItemClick(null, 0, 0) // None
        assertTrue(clip.masks.isEmpty())
    }

    @Test
    fun aShippedSoundEffectIsAddedAtThePlayheadWithItsOwnLength() {
        editorContext.player.seek(500)
        click(AudioFunctionHandler(activity, container), "add_audio_effect")
        panelView<ListView>(R.id.lvPanelItems).performItemClick(null, 0, 0) // beep.wav, 0.25 s

        val slot = getAudioTrackList(editorContext.getNLEModel()).single().slots.single()
        // A 500 ms playhead gives a start of 500,000 µs, and 0.25 s of beep gives an end of
        // 750,000 µs.
        assertEquals(500_000L to 750_000L, slot.startTime to slot.endTime)
        assertEquals(NLEResType.SOUND, slot.mainSegment.resource.resourceType)
    }

    @Test
    fun anAudioCopyGoesOnAnAudioTrackAfterTheOriginal() {
        val wav = MusicTestKit.writeWav(File(activity.filesDir, "song.wav"), 1.0)
        val song = editorContext.editor.addAudioTrack(AudioParam("song", wav.path))!!
        // The 1 s wav sits at 0–1 s; its track and slot are selected so the audio handler acts on
        // them.
        editorContext.selectedTrack = editorContext.getNLEModel().getTrackBySlot(song)
        editorContext.selectedTrackSlot = song

        click(AudioFunctionHandler(activity, container), "audio_copy")

        val audio = getAudioTrackList(editorContext.getNLEModel()).flatMap { it.slots }.map { it.startTime to it.endTime }
        // Sorted by start: the source song at 0–1 s and its copy at 1–2 s, both on audio tracks.
        assertEquals(listOf(0L to 1_000_000L, 1_000_000L to 2_000_000L), audio.sortedBy { it.first })
        // Copying audio adds no video track besides the main track.
        assertTrue(editorContext.getNLEModel().tracks.none { it.trackType == NLETrackType.VIDEO && !it.mainTrack })
    }
}
