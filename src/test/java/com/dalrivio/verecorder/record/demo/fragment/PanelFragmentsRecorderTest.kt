/*
 * Checks what the filter and beauty panels post to the shared preview view model when a list item
 * is tapped. show adds a fragment to a fresh activity, finds the first RecyclerView among the
 * root's children and lays it out so that view holders exist. It then advances the clock by a
 * number of seconds that differs per test. The tests read the view model's events after one tap.
 */
package com.dalrivio.verecorder.record.demo.fragment

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.volcengine.ckbase.resource.ResourceHelper
import com.volcengine.ckbase.singleton.AppSingleton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PanelFragmentsRecorderTest {

    @Before
    fun bind() {
        AppSingleton.bindInstance(RuntimeEnvironment.getApplication())
    }

    private fun show(fragment: Fragment, clockSeconds: Long): Pair<FragmentActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The first direct child of the panel's root that is a RecyclerView is taken as the item
        // list.
        val list = (fragment.requireView() as ViewGroup).let { root -> (0 until root.childCount).map { root.getChildAt(it) }.first { it is RecyclerView } as RecyclerView }
        // A fixed 1080×400 layout gives the list real view holders to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        // each test taps at its own time, clear of the buttons' double-tap guard
        ShadowLooper.idleMainLooper(clockSeconds, TimeUnit.SECONDS)
        return activity to list
    }

    @Test
    fun pickingAFilterSendsItsFolderAndTheBarValue() {
        // The folder is created where the panel looks for filters before the panel is shown.
        val filter = File(ResourceHelper.getResourcePath(), "FilterResource.bundle/Filter_01").apply { mkdirs() }
        val (activity, list) = show(FilterFragment(), 1)

        // Tapping position 1 must pick the Filter_01 folder created above.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val viewModel = getPreviewViewModel(activity)
        assertEquals(filter.absolutePath, viewModel.filterSelectedEvent.value!!.absolutePath)
        // Picking a filter also posts 0.8 as the value for the bar.
        assertEquals(0.8f, viewModel.filterValueChangedEvent.value!!, 0f)
    }

    @Test
    fun theFirstBeautyButtonTurnsAllBeautyOff() {
        val (activity, list) = show(EffectFragment(), 2)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // An empty node array means that every beauty node is turned off.
        assertArrayEquals(emptyArray<String>(), getPreviewViewModel(activity).updateComposeNodesEvent.value)
    }
}
