package com.bytedance.creativex.mediaimport.view.internal.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.creativex.mediaimport.view.internal.MaterialSelectedState

/** Payload of a bind that only refreshes an item's selection. */
val payloadTrigger = Any()

abstract class BaseMediaViewHolder<DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: DATA, state: State)

    /** How an item shows: its selection, and whether only that part is to be refreshed. */
    sealed class State {
        abstract val selectState: MaterialSelectedState
        abstract val selectIndex: Int
        abstract val isPartLoad: Boolean
        abstract val isPreselected: Boolean
        abstract val isSupportMultiSelect: Boolean
        abstract val selectable: Boolean

        data class Default(
            override val selectState: MaterialSelectedState,
            override val selectIndex: Int,
            override val isPartLoad: Boolean,
            override val isPreselected: Boolean,
            override val isSupportMultiSelect: Boolean,
            override val selectable: Boolean = true
        ) : State()
    }
}

/** An empty, hidden header or footer. */
class DefaultInvisibleViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(View(parent.context).apply {
    layoutParams = ViewGroup.LayoutParams(0, 0)
    visibility = View.GONE
})
