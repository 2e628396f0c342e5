/*
 * Checks which menu the function bar config returns when a track slot is selected, and how that
 * menu's children are adjusted to the slot. A real FunctionBarController is built in a Robolectric
 * activity only to get its function manager, which the config searches for the menu it returns.
 * The track helper builds a typed track, and the slot helper builds a slot whose segment carries
 * an AV file of a given resource type.
 */
package com.ss.ugc.android.editor.main.config

import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.bottom.functionbar.FunctionBarController
import com.ss.ugc.android.editor.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionBarConfigEditorTest {
    private val config = CKFunctionBarConfig()

    /** The bar's own function manager over the config's root list. */
    private val manager = FunctionBarController(
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), config, 1, 2
    ).functionManager

    private fun track(type: NLETrackType, main: Boolean = false) = NLETrack().apply {
        extraTrackType = type
        mainTrack = main
    }

    private fun slot(segment: NLESegmentAudio, resType: NLEResType) = NLETrackSlot().apply {
        // setAVFile is applied to the segment passed in, so each call needs a fresh segment
        // instance.
        mainSegment = segment.apply { setAVFile(NLEResourceAV().apply { resourceType = resType }) }
    }

    @Test
    fun mainTrackClipOpensTheCutMenuWithTheSplitAudioTitleItsStateNeeds() {
        val clip = slot(NLESegmentVideo(), NLEResType.VIDEO).apply { setExtra("kNLEAudioExtracted", "1") }

        val menu = config.onTrackSelected(track(NLETrackType.VIDEO, main = true), clip, manager)

        // assertSame requires the returned menu to be the manager's own "cut" item, not a copy of
        // it.
        assertSame(manager.findFuncItemByType("cut"), menu)
        // Because the audio is marked extracted, the split-audio child carries the reset-audio
        // title instead of its usual one.
        assertEquals(R.string.ck_reset_audio, menu!!.children.first { it.type == "type_split_audio" }.title)
    }

    @Test
    fun voiceChangeIsOfferedOnlyForRecordedOrExtractedSound() {
        val music = config.onTrackSelected(track(NLETrackType.AUDIO), slot(NLESegmentAudio(), NLEResType.AUDIO), manager)!!
        val record = config.onTrackSelected(track(NLETrackType.AUDIO), slot(NLESegmentAudio(), NLEResType.RECORD), manager)!!

        // Any selected audio slot opens the audio_selected menu. Only the change-voice child's
        // enable flag depends on the resource type: it is disabled for AUDIO and enabled for
        // RECORD.
        assertEquals("audio_selected", music.type)
        assertFalse(music.children.first { it.type == "type_recording_change_voice" }.enable)
        assertTrue(record.children.first { it.type == "type_recording_change_voice" }.enable)
    }
}
