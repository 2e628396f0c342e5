/*
 * Checks where the window animation leaves its two views. A helper is built on the video and
 * camera views, driven first to the fold status and then to full screen, and the layout params of
 * both views are read after each run. Fold must leave the video at its configured fold size in the
 * top-right corner, with the camera filling the parent. Full screen reverses the two roles.
 */
package com.bytedance.ugc.window

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.bytedance.ugc.window.example.openWindows
import com.bytedance.ugc.window.example.runTo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmallWindowAnimationHelperTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun params(view: android.view.View) = view.layoutParams as FrameLayout.LayoutParams

    @Test
    fun animationEndsAtTheTargetStatesMarginsAndSizes() {
        // openWindows returns the parent, camera and video views in that order, and the helper
        // takes the video view first.
        val (parent, camera, video) = openWindows(activity)
        val helper = SmallWindowAnimationHelper(video, camera)

        helper.runTo(VideoWindowStatus.SMALL_WINDOW_FOLD)
        with(params(video)) {
            assertEquals(listOf(SmallWindowConfig.smallWindowFoldWidth, SmallWindowConfig.smallWindowFoldHeight), listOf(width, height))
            // A left margin of the parent width minus the fold width puts the video's right edge
            // on the parent's right edge.
            assertEquals(parent.width - SmallWindowConfig.smallWindowFoldWidth, leftMargin)
            assertEquals(SmallWindowConfig.verticalPadding, topMargin)
        }
        assertEquals(listOf(parent.width, parent.height), listOf(params(camera).width, params(camera).height))

        // Full screen swaps the roles: the video fills the parent at zero margins, and the camera
        // shrinks to the small-window width.
        helper.runTo(VideoWindowStatus.SMALL_WINDOW_FULL_SCREEN)
        with(params(video)) { assertEquals(listOf(parent.width, parent.height, 0, 0), listOf(width, height, leftMargin, topMargin)) }
        assertEquals(SmallWindowConfig.smallWindowWidth, params(camera).width)
        // The helper's status follows the last target it was run to.
        assertEquals(VideoWindowStatus.SMALL_WINDOW_FULL_SCREEN, helper.videoStatus)
    }
}
