/*
 * Checks that the static done listener in NLE2VEEditorHolder is called once per new undo point.
 * Adding an audio track records one undo point, and a later done() with nothing changed records
 * none. The listener is static, so tearDown clears it for later tests.
 */
package com.ss.ugc.android.editor.core

import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.core.api.params.AudioParam
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoneListenerEditorTest {

    @After
    fun tearDown() = NLE2VEEditorHolder.setDoneListener(null)

    @Test
    fun eachRecordedUndoPointTellsTheScreenOnce() {
        val editorContext = ContextProvider.get(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        var done = 0
        NLE2VEEditorHolder.setDoneListener(object : IDoneListener {
            override fun onDone() { done++ }
        })

        // addAudioTrack commits its own undo point, which is the single onDone expected.
        editorContext.editor.addAudioTrack(AudioParam("a", "/music/a.mp3", startTime = 0, endTime = 1_000_000))
        // nothing changed since: no new undo point
        editorContext.done()

        assertEquals(1, done)
    }
}
