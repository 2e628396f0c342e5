// Stand-in for the tools library's header / footer adapters (com.ss.android.ugc.tools.view.widget.adapter):
// the part both share, one extra item before or after a delegate adapter's items.
package com.ss.android.ugc.tools.view.widget.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class WrapperRecyclerViewAdapter(
    protected val delegate: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val showOnlyWhenNonEmpty: Boolean,
    private val atStart: Boolean,
    private val extraViewType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var shownExtra = extraCount()

    init {
        delegate.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = refresh()
            override fun onItemRangeChanged(start: Int, count: Int) = forward { notifyItemRangeChanged(positionFromDelegate(start), count) }
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) =
                forward { notifyItemRangeChanged(positionFromDelegate(start), count, payload) }
            override fun onItemRangeInserted(start: Int, count: Int) = forward { notifyItemRangeInserted(positionFromDelegate(start), count) }
            override fun onItemRangeRemoved(start: Int, count: Int) = forward { notifyItemRangeRemoved(positionFromDelegate(start), count) }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) =
                forward { (0 until count).forEach { notifyItemMoved(positionFromDelegate(from + it), positionFromDelegate(to + it)) } }
        })
    }

    private fun extraCount() = if (showOnlyWhenNonEmpty && delegate.itemCount == 0) 0 else 1

    private fun refresh() {
        shownExtra = extraCount()
        notifyDataSetChanged()
    }

    /** Item changes pass on with shifted positions, unless the extra item comes or goes with them. */
    private inline fun forward(notify: () -> Unit) {
        if (extraCount() != shownExtra) refresh() else notify()
    }

    private fun isExtra(position: Int) =
        shownExtra == 1 && position == (if (atStart) 0 else delegate.itemCount)

    fun positionToDelegate(position: Int): Int = if (atStart) position - shownExtra else position

    fun positionFromDelegate(position: Int): Int = if (atStart) position + shownExtra else position

    protected abstract fun onCreateExtraViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    protected abstract fun onBindExtraViewHolder(holder: RecyclerView.ViewHolder)

    override fun getItemCount(): Int = delegate.itemCount + shownExtra

    override fun getItemViewType(position: Int): Int =
        if (isExtra(position)) extraViewType else delegate.getItemViewType(positionToDelegate(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == extraViewType) onCreateExtraViewHolder(parent) else delegate.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isExtra(position)) onBindExtraViewHolder(holder) else delegate.onBindViewHolder(holder, positionToDelegate(position))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (isExtra(position)) onBindExtraViewHolder(holder) else delegate.onBindViewHolder(holder, positionToDelegate(position), payloads)
    }

    open fun isFullSpanForStaggeredGridLayoutManager(position: Int): Boolean =
        if (isExtra(position)) true
        else (delegate as? WrapperRecyclerViewAdapter)?.isFullSpanForStaggeredGridLayoutManager(positionToDelegate(position)) ?: false

    open fun getSpanSizeForGridLayoutManager(position: Int, gridLayoutManager: GridLayoutManager): Int =
        if (isExtra(position)) gridLayoutManager.spanCount
        else (delegate as? WrapperRecyclerViewAdapter)?.getSpanSizeForGridLayoutManager(positionToDelegate(position), gridLayoutManager) ?: 1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = getSpanSizeForGridLayoutManager(position, layoutManager)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val params = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        val position = holder.layoutPosition
        if (position >= 0) params.isFullSpan = isFullSpanForStaggeredGridLayoutManager(position)
    }
}

abstract class HeaderRecyclerViewAdapter(
    delegate: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    showHeaderOnlyWhenNonEmpty: Boolean
) : WrapperRecyclerViewAdapter(delegate, showHeaderOnlyWhenNonEmpty, true, Int.MIN_VALUE + 2) {
    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder)
    override fun onCreateExtraViewHolder(parent: ViewGroup) = onCreateHeaderViewHolder(parent)
    override fun onBindExtraViewHolder(holder: RecyclerView.ViewHolder) = onBindHeaderViewHolder(holder)
}

abstract class FooterRecyclerViewAdapter(
    delegate: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    showFooterOnlyWhenNonEmpty: Boolean
) : WrapperRecyclerViewAdapter(delegate, showFooterOnlyWhenNonEmpty, false, Int.MIN_VALUE) {
    abstract fun onCreateFooterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder)
    override fun onCreateExtraViewHolder(parent: ViewGroup) = onCreateFooterViewHolder(parent)
    override fun onBindExtraViewHolder(holder: RecyclerView.ViewHolder) = onBindFooterViewHolder(holder)
}
