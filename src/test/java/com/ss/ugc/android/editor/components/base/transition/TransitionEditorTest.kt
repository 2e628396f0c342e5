/*
 * Checks that a DavinciTransitionController given a view and a target but no origin still reports
 * the start and the end of an exit, and nothing else. Both callbacks receive a null Animator,
 * since no animation runs.
 */
package com.ss.ugc.android.editor.components.base.transition

import android.animation.Animator
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransitionEditorTest {

    @Test
    fun exitWithoutAnOriginStillReportsStartAndEnd() {
        val context = RuntimeEnvironment.getApplication()
        val steps = mutableListOf<String>()
        // No origin view is set on the builder; that is the case under test.
        val controller = DavinciTransitionController.Builder().with(View(context)).target(View(context)).duration(200).build()

        controller.transitionExit(object : DavinciTransitionCallback {
            override fun onTransitionStart(animation: Animator?) { steps += "start:$animation" }
            override fun onTransitionEnd(animation: Animator?) { steps += "end:$animation" }
            override fun onTransitionCancel(animation: Animator?) { steps += "cancel" }
            override fun onTransitionRepeat(animation: Animator?) { steps += "repeat" }
        })

        // No looper is idled, so both callbacks must have run before transitionExit returned.
        assertEquals(listOf("start:null", "end:null"), steps)
    }
}
