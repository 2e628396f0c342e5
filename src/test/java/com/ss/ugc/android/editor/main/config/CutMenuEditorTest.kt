/*
 * Checks which items the cut menu lists for a clip, and whether they are enabled, depending on
 * whether the clip is on the main track and whether its sound was split off.
 */
package com.ss.ugc.android.editor.main.config

import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CutMenuEditorTest {
    private val config = CKFunctionBarConfig()

    @Test
    fun overlayOnlyFunctionsAreNotOfferedForAMainTrackClip() {
        val main = config.cutFunctionItemList(NLETrackSlot(), isMainTrack = true).map { it.type }
        val overlay = config.cutFunctionItemList(NLETrackSlot(), isMainTrack = false).map { it.type }

        assertFalse(main.contains("type_cut_blendmode") || main.contains("type_cut_pip_layer"))
        assertTrue(overlay.containsAll(listOf("type_cut_blendmode", "type_cut_pip_layer")))
        // Index 2 holds the switch item, and its direction follows the track: a main-track clip is
        // offered the move to pip, and an overlay clip the move back to main.
        assertEquals("type_cut_switch_to_pip", main[2])
        assertEquals("type_cut_switch_to_main", overlay[2])
    }

    @Test
    fun volumeIsNotOfferedForAClipWhoseSoundIsSplitOff() {
        // The kNLEAudioExtracted extra set to "1" marks the slot as one whose sound has been split
        // off.
        val split = NLETrackSlot().apply { setExtra("kNLEAudioExtracted", "1") }

        assertFalse(config.cutFunctionItemList(split, true).first { it.type == "type_cut_volume" }.enable)
        // A null slot is accepted and leaves volume enabled.
        assertTrue(config.cutFunctionItemList(null, true).first { it.type == "type_cut_volume" }.enable)
    }
}
