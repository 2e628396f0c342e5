/*
 * Runs a Robolectric test that stacks a camera view and, above it, a video view, both full size,
 * in a FrameLayout on an activity's screen. It then drives SmallWindowAnimationHelper to the
 * unfolded and then the folded small-window status and prints each view's layout size and margins.
 * runTo advances the main looper's clock so that what animateTo schedules within 500 ms runs.
 * describe only works for views whose layout params are FrameLayout.LayoutParams.
 */
package com.bytedance.ugc.window.example

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.bytedance.ugc.window.SmallWindowAnimationHelper
import com.bytedance.ugc.window.VideoWindowStatus
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.system.exitProcess

/** A full-screen camera window with the video window over it, laid out on the activity's screen. */
fun openWindows(activity: ComponentActivity): Triple<FrameLayout, View, View> {
    val parent = FrameLayout(activity)
    val camera = View(activity)
    val video = View(activity)
    parent.addView(camera, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    // Added second, so the video view is drawn over the camera view.
    parent.addView(video, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    activity.setContentView(parent)
    // Idling runs layout, so the parent's width and height printed later are real sizes rather
    // than 0.
    shadowOf(Looper.getMainLooper()).idle()
    return Triple(parent, camera, video)
}

internal fun SmallWindowAnimationHelper.runTo(status: VideoWindowStatus) {
    animateTo(status)
    // idleFor moves the looper clock forward by 500 ms and runs what falls due in that span; later
    // tasks stay queued.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/**
 * MATCH_PARENT is -1, so an untouched view prints "-1x-1 at (0, 0)".
 */
fun View.describe() = (layoutParams as FrameLayout.LayoutParams).let { "${it.width}x${it.height} at (${it.leftMargin}, ${it.topMargin})" }

@RunWith(RobolectricTestRunner::class)
class SmallWindowExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val (parent, camera, video) = openWindows(activity)
        println("screen ${parent.width}x${parent.height}")
        // The video view is passed first and the camera view second.
        val helper = SmallWindowAnimationHelper(video, camera)
        for (status in listOf(VideoWindowStatus.SMALL_WINDOW_UN_FOLD, VideoWindowStatus.SMALL_WINDOW_FOLD)) {
            helper.runTo(status)
            println("$status: video ${video.describe()}, camera ${camera.describe()}")
        }
    }
}

fun main() {
    val result = JUnitCore.runClasses(SmallWindowExample::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
