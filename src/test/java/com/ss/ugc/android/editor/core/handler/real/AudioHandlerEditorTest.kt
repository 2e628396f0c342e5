/*
 * Tests how the audio handler places sounds and applies speed. Sounds whose ranges don't overlap
 * share a track, an overlapping one gets a new track, and doubling the speed halves a slot's
 * length. A file whose length can't be read is not added at all. JUnit makes a new instance per
 * test, so each test gets its own editorContext.
 */
package com.ss.ugc.android.editor.core.handler.real

import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.api.params.ChangeSpeedParam
import com.ss.ugc.android.editor.core.canUndo
import com.ss.ugc.android.editor.core.getAudioTrackList
import com.ss.ugc.android.editor.core.getNLEModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioHandlerEditorTest {
    private val editorContext = ContextProvider.get(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())

    @Test
    fun soundsShareATrackUnlessTheyOverlapAndSpeedShortensThem() {
        val editor = editorContext.editor
        // a covers 0–4 s and b 4–6 s only touch at 4 s, so they share a track; c at 1–2 s overlaps
        // a and goes to a second track, giving sizes [2, 1].
        val first = editor.addAudioTrack(AudioParam("a", "/music/a.mp3", startTime = 0, endTime = 4_000_000))!!
        editor.addAudioTrack(AudioParam("b", "/music/b.mp3", startTime = 4_000_000, endTime = 6_000_000))
        editor.addAudioTrack(AudioParam("c", "/music/c.mp3", startTime = 1_000_000, endTime = 2_000_000))

        val tracks = getAudioTrackList(editorContext.getNLEModel())
        assertEquals(listOf(2, 1), tracks.map { it.slots.size })
        assertTrue(editorContext.canUndo())

        editorContext.selectedTrackSlot = first
        // The speed change acts on the selected slot: 4 s at 2x ends at 2 s.
        editor.changeAudioSpeed(ChangeSpeedParam(speed = 2f), CommitLevel.DONE)
        assertEquals(2_000_000L, first.endTime)
    }

    @Test
    fun soundOfUnknownLengthIsNotAdded() {
        // No times are given and the path doesn't exist, so the call returns null and no audio
        // track is created.
        assertNull(editorContext.editor.addAudioTrack(AudioParam("x", "/no/such.mp3")))
        assertTrue(getAudioTrackList(editorContext.getNLEModel()).isEmpty())
    }
}
