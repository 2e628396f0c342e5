/*
 * Runs a Robolectric test that shows three image items in a media-select grid, clicks each cell's
 * selector view in turn, then prints each cell's selector text and alpha and the names in the
 * selector's selected list. openGrid joins a fixed-list data model and a selector view model into
 * MediaGridView. It must call init, setContentView, loadData and then idle the main looper, in
 * that order, so that cells exist before cell looks them up. main runs the test through JUnitCore
 * and exits with 0 on success, 1 otherwise.
 */
package com.bytedance.creativex.mediaimport.example

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.creativex.mediaimport.repository.api.LocalMediaCategory
import com.bytedance.creativex.mediaimport.view.internal.IMaterialSelectorViewModel
import com.bytedance.creativex.mediaimport.view.internal.IMediaSelectListViewModel
import com.bytedance.creativex.mediaimport.view.internal.MaterialSelectedState
import com.bytedance.creativex.mediaimport.view.internal.MaterialSelectorViewModel
import com.bytedance.creativex.mediaimport.view.internal.MultiSelectStrategy
import com.bytedance.creativex.mediaimport.view.internal.base.BaseMediaSelectListView
import com.bytedance.creativex.mediaimport.view.internal.base.BaseMediaViewHolder
import com.bytedance.creativex.mediaimport.view.internal.viewholder.MediaSelectViewHolder
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * Data-class equality compares name and type, so two media with the same name and type count as
 * one item for getDataPosition's indexOf.
 */
data class Media(val name: String, val type: LocalMediaCategory.Type)

/** A fixed list of media, as a list's data view model. */
class MediaListViewModel(private val items: List<Media>) : IMediaSelectListViewModel<Media> {
    /**
     * Stays null until loadData runs, so getDataPosition returns -1 before then.
     */
    override val dataList = MutableLiveData<List<Media>>()
    override fun loadData() {
        dataList.value = items
    }

    /**
     * Searches by equality, so for the beach, forest and city list, Media("forest.jpg", IMAGE)
     * gives 1 and any media not in the list gives -1.
     */
    override fun getDataPosition(data: Media) = dataList.value?.indexOf(data) ?: -1
}

/** The media-select list with its plain cells. */
class MediaGridView(
    context: Context,
    lifecycle: LifecycleOwner,
    category: LocalMediaCategory.Type,
    selector: IMaterialSelectorViewModel<Media>,
    data: IMediaSelectListViewModel<Media>,
    builder: (ViewConfigure<Media>.() -> Unit)? = null
) : BaseMediaSelectListView<Media>(context, lifecycle, category, selector, data, viewConfigureBuilder = builder) {
    /**
     * viewType is not used: every holder made here is a MediaSelectViewHolder wired to both click
     * listeners.
     */
    override fun createMediaViewHolder(
        parent: ViewGroup,
        viewType: Int,
        contentClickListener: (Media, Int, MaterialSelectedState) -> Unit,
        selectorClickListener: (Media, Int, MaterialSelectedState) -> Unit
    ): RecyclerView.ViewHolder = MediaSelectViewHolder(parent, contentClickListener, selectorClickListener)

    /**
     * The cast is unchecked because the holder's type argument is erased; it holds for holders
     * made by createMediaViewHolder above.
     */
    @Suppress("UNCHECKED_CAST")
    override fun bindMediaViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: Media, state: BaseMediaViewHolder.State) {
        (holder as MediaSelectViewHolder<Media>).bind(data, state)
    }
}

/** Puts a grid of the activity's own media on screen with at most two selected, and opens it. */
fun openGrid(activity: ComponentActivity, items: List<Media>, category: LocalMediaCategory.Type): Pair<MediaGridView, MaterialSelectorViewModel<Media>> {
    // The lambda gives the selector each media's category by reading its type.
    val selector = MaterialSelectorViewModel<Media>(2, MultiSelectStrategy.IMAGE) { it.type }
    // Data is loaded only by the explicit loadData call below, and a header is turned on.
    val grid = MediaGridView(activity, activity, category, selector, MediaListViewModel(items)) {
        lazyLoadData = false
        enableHeader = true
    }
    // init comes first so that contentView is ready to be placed on screen.
    grid.init()
    activity.setContentView(grid.contentView)
    grid.loadData()
    // Idling the main looper runs the pending layout work, so the RecyclerView has bound its cells
    // before cell() looks them up.
    shadowOf(Looper.getMainLooper()).idle()
    return grid to selector
}

/**
 * The header shifts layout positions away from data positions, so the lookup goes through
 * dataPosition2LayoutPosition. A cell that is not laid out yields null, and the cast to a non-null
 * type then throws.
 */
@Suppress("UNCHECKED_CAST")
fun MediaGridView.cell(dataPosition: Int) =
    recyclerView.findViewHolderForLayoutPosition(dataPosition2LayoutPosition(dataPosition)) as MediaSelectViewHolder<Media>

@RunWith(RobolectricTestRunner::class)
class MediaSelectExample {
    @Test
    fun run() {
        // setup() drives the activity through create, start and resume, so it can host views.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val items = listOf("beach", "forest", "city").map { Media("$it.jpg", LocalMediaCategory.Type.IMAGE) }
        val (grid, selector) = openGrid(activity, items, LocalMediaCategory.Type.IMAGE)
        // Prints only when the grid emits an item click event; the loop below clicks selector
        // views, not content.
        grid.observeItemClickEvent().subscribe { println("clicked ${it.data.name} at ${it.position}") }
        for (position in items.indices) {
            grid.cell(position).selectorView.performClick()
            // Idles after each click so that selection change is applied before the next cell is
            // clicked.
            shadowOf(Looper.getMainLooper()).idle()
        }
        items.indices.forEach {
            val cell = grid.cell(it)
            println("${items[it].name}: selector '${cell.selectorView.text}', alpha ${cell.itemView.alpha}")
        }
        println("selected: ${selector.selectedList.map { it.name }}")
    }
}

/**
 * Runs the test outside a test runner and turns its result into the process exit code.
 */
fun main() {
    val result = JUnitCore.runClasses(MediaSelectExample::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
