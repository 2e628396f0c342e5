/*
 * Drives a media grid under Robolectric through the openGrid and cell helpers, clicking each
 * cell's selector view and then draining the main looper before asserting. It checks the selection
 * limit, how cells are numbered and dimmed, which click events are reported, single selection for
 * a type outside the strategy, and the empty-category hint.
 */
package com.bytedance.creativex.mediaimport.view.internal.base

import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.bytedance.creativex.mediaimport.R
import com.bytedance.creativex.mediaimport.example.Media
import com.bytedance.creativex.mediaimport.example.cell
import com.bytedance.creativex.mediaimport.example.openGrid
import com.bytedance.creativex.mediaimport.repository.api.LocalMediaCategory
import com.bytedance.creativex.mediaimport.view.api.IMediaSelectListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseMediaSelectListViewTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun select(grid: com.bytedance.creativex.mediaimport.example.MediaGridView, position: Int) {
        grid.cell(position).selectorView.performClick()
        // The looper is idled after each click so any work posted to the main thread runs before
        // the test reads the cells.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun selectingPastTheLimitIsRefusedAndUnselectingRenumbers() {
        val items = (1..3).map { Media("img$it", LocalMediaCategory.Type.IMAGE) }
        val (grid, selector) = openGrid(activity, items, LocalMediaCategory.Type.IMAGE)
        val clicks = grid.observeItemClickEvent().test()

        (0..2).forEach { select(grid, it) }

        // With three images and room for two, the third click is refused: only the first two are
        // selected, and the third cell shows no number and is dimmed to 0.4.
        assertEquals(items.take(2), selector.selectedList)
        assertEquals(listOf("1", "2", ""), (0..2).map { grid.cell(it).selectorView.text.toString() })
        assertEquals(0.4f, grid.cell(2).itemView.alpha)
        // Positions come without the header; the refused click is still reported.
        assertEquals(listOf(0, 1, 2), clicks.values().map { (it as IMediaSelectListView.ClickEvent.Selector).position })

        select(grid, 0)
        // Unselecting the first item renumbers the second as 1, and with room under the limit
        // again the third cell goes back to full alpha.
        assertEquals(listOf("", "1", ""), (0..2).map { grid.cell(it).selectorView.text.toString() })
        assertEquals(1f, grid.cell(2).itemView.alpha)
    }

    @Test
    fun aKindOutsideTheStrategyIsSelectedOneAtATime() {
        val items = (1..2).map { Media("clip$it", LocalMediaCategory.Type.VIDEO) }
        val (grid, selector) = openGrid(activity, items, LocalMediaCategory.Type.VIDEO)

        (0..1).forEach { select(grid, it) }

        // Video falls outside the strategy, so the second click leaves only the first clip
        // selected.
        assertEquals(items.take(1), selector.selectedList)
    }

    @Test
    fun anEmptyCategoryShowsItsHint() {
        val (grid, _) = openGrid(activity, emptyList(), LocalMediaCategory.Type.VIDEO)

        val hint = grid.contentView.findViewById<TextView>(R.id.media_empty_text)
        assertEquals("No videos", hint.text.toString())
    }
}
