/*
 * Checks that MediaSeekBar writes the played time into one label and the remaining time into the
 * other.
 */
package com.bytedance.volc.vod.scenekit.ui.widgets

import android.widget.TextView
import com.bytedance.volc.vod.scenekit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaSeekBarRecorderTest {
    @Test
    fun positionShowsPlayedAndRemainingTime() {
        val bar = MediaSeekBar(RuntimeEnvironment.getApplication())
        bar.setDuration(100_000)
        bar.setCurrentPosition(25_000)

        assertEquals("00:25", bar.findViewById<TextView>(R.id.text1).text.toString())
        // Remaining time is duration minus position: 100 000 − 25 000 = 75 000 ms, which is 75 s
        // and shows as "01:15".
        assertEquals("01:15", bar.findViewById<TextView>(R.id.text2).text.toString())
    }
}
