/*
 * Base for the media lists. It inflates the list layout, lets subclasses supply the adapter,
 * layout manager, diff and update callback, and mirrors the data view model's list into the
 * adapter. init wires the RecyclerView, adds the state view and starts observing dataList. From
 * then on every new list goes through onDataListChanged, which swaps the adapter's data, reports a
 * computed diff or a full remove-and-insert, and shows the empty state for an empty list. Data and
 * layout positions are the same here, and subclasses may map them differently.
 */
package com.bytedance.creativex.mediaimport.view.internal.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.creativex.mediaimport.R
import com.bytedance.creativex.mediaimport.view.internal.IMediaSelectListViewModel
import com.ss.android.ugc.tools.view.widget.adapter.DataListAdapter
import com.ss.android.ugc.tools.view.widget.state.CommonUiState
import com.ss.android.ugc.tools.view.widget.state.IStateAware
import com.ss.android.ugc.tools.view.widget.state.StateView

/**
 * A RecyclerView of the data view model's list, with a page state over it (empty when the list
 * is). Call [init] once after construction, then [loadData].
 */
abstract class BaseMediaCoreListView<DATA>(
    protected val context: Context,
    protected val lifecycle: LifecycleOwner,
    private val dataViewModel: IMediaSelectListViewModel<DATA>?,
    root: ViewGroup?,
    attachToRoot: Boolean
) {
    /**
     * When attached, inflate returns root itself, so the list layout just added is taken as root's
     * last child.
     */
    val contentView: View = LayoutInflater.from(context).inflate(R.layout.creativex_media_list, root, attachToRoot)
        .let { if (attachToRoot) (it as ViewGroup).getChildAt(it.childCount - 1) else it }

    val recyclerView: RecyclerView = contentView.findViewById(R.id.media_list)

    /**
     * Lazy, so the subclass's provideDataAdapter is not called while the base constructor runs.
     */
    protected val dataAdapter: DataListAdapter<DATA> by lazy { provideDataAdapter() }

    private lateinit var pageState: IStateAware<CommonUiState>

    @CallSuper
    open fun init() {
        recyclerView.layoutManager = provideLayoutManager(recyclerView)
        recyclerView.adapter = provideActualAdapter()
        // The page state must exist before observing, since LiveData may deliver the current list
        // right away and onDataListChanged uses pageState.
        pageState = providePageStateView(contentView)
        dataViewModel?.dataList?.observe(lifecycle) { onDataListChanged(it) }
    }

    @MainThread
    open fun loadData() {
        dataViewModel?.loadData()
    }

    private fun onDataListChanged(list: List<DATA>) {
        // The old list is read before setDataList replaces it, because the diff and the remove
        // count both need it.
        val oldList = dataAdapter.getDataList()
        val callback = provideListCallback(dataAdapter, recyclerView)
        val diffCallback = provideDiffCallback(oldList, list)
        // The adapter holds the new data before updates are dispatched, so items rebound by the
        // callback read the new list.
        dataAdapter.setDataList(list)
        if (diffCallback != null) {
            // Example: with old [a, b, c] and new [a, c], a diff that matches by identity reports
            // one removal at position 1 only.
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(callback)
        } else {
            // Without a diff the whole list is replaced.
            if (oldList.isNotEmpty()) callback.onRemoved(0, oldList.size)
            if (list.isNotEmpty()) callback.onInserted(0, list.size)
        }
        pageState.setState(if (list.isEmpty()) CommonUiState.EMPTY else CommonUiState.NONE)
    }

    /** Scrolls to the item at [dataPosition]. */
    fun scrollTo(dataPosition: Int) {
        // Goes through the position mapping, so a subclass that shifts layout positions still
        // scrolls to the right item.
        recyclerView.scrollToPosition(dataPosition2LayoutPosition(dataPosition))
    }

    open fun dataPosition2LayoutPosition(dataPosition: Int): Int = dataPosition

    open fun layoutPosition2DataPosition(layoutPosition: Int): Int = layoutPosition

    protected abstract fun provideDataAdapter(): DataListAdapter<DATA>

    protected abstract fun provideLayoutManager(recyclerView: RecyclerView): RecyclerView.LayoutManager

    protected open fun provideActualAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> = dataAdapter

    /**
     * Returning null here makes every new list replace the whole old one.
     */
    protected open fun provideDiffCallback(oldList: List<DATA>, newList: List<DATA>): DiffUtil.Callback? = null

    protected open fun provideListCallback(adapter: DataListAdapter<DATA>, recyclerView: RecyclerView): ListUpdateCallback =
        AdapterListUpdateCallback(adapter)

    /** A state view laid over [content]'s list. */
    protected open fun providePageStateView(content: View): IStateAware<CommonUiState> =
        StateView(context).also {
            (content as ViewGroup).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Starts hidden; onDataListChanged sets EMPTY or NONE from the data.
            it.setState(CommonUiState.NONE)
        }
}
