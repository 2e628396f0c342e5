/*
 * Drives the fade panel through its two seek bars in a Robolectric activity and checks the fade
 * lengths written to the audio segment. A 4 s audio slot is added to the editor model and made the
 * selected slot before the fragment is committed, so the fragment is created with a slot already
 * selected. The local drag helper sets a bar's progress and then fires only the stop-tracking
 * callback, and the asserts then read the segment and the undo stack.
 */
package com.ss.ugc.android.editor.main.bottom.panel.audio

import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.canUndo
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioInOutEditorTest {

    @Test
    fun fadeSlidersSetTheSoundsFadeInAndOutUpToHalfItsLength() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = View.generateViewId()
        activity.setContentView(FrameLayout(activity).apply { id = container })
        val editorContext = ContextProvider.get(activity)
        // a 4 s sound
        val sound = NLETrackSlot().apply {
            mainSegment = NLESegmentAudio().apply {
                setAVFile(NLEResourceAV().apply { resourceFile = "/music/a.mp3"; resourceType = NLEResType.AUDIO })
                // Times are in microseconds, so 4_000_000 is the 4 s length that the fade maximum
                // is taken from.
                timeClipEnd = 4_000_000
            }
            endTime = 4_000_000
        }
        editorContext.getNLEModel().addTrack(NLETrack().apply { extraTrackType = NLETrackType.AUDIO; addSlot(sound) })
        editorContext.selectedTrackSlot = sound
        activity.supportFragmentManager.beginTransaction().replace(container, AudioInOutFragment()).commitNow()

        fun drag(id: Int, progress: Int) {
            val bar = activity.findViewById<SeekBar>(id)
            bar.progress = progress
            // Only onStopTrackingTouch is called, so the test expects the value to be applied when
            // the drag ends, not on each progress change.
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        }
        drag(R.id.sbFadeIn, 50)
        drag(R.id.sbFadeOut, 100)

        val audio = NLESegmentAudio.dynamicCast(sound.mainSegment)
        // Worked numbers: half of 4 s is 2 s. Progress 50 gives 1 s and progress 100 gives the
        // full 2 s, so 0 to 100 maps linearly onto 0 to half the sound's length.
        assertEquals(1_000_000L, audio.fadeInLength)
        assertEquals(2_000_000L, audio.fadeOutLength)
        // The fade change must also be committed as an undoable step, not only set on the segment.
        assertTrue(editorContext.canUndo())
    }
}
