package com.bytedance.creativex.mediaimport.view.internal

import androidx.recyclerview.widget.RecyclerView

/** An item decoration of the list, added to the RecyclerView as its raw form. */
interface IItemDecoration {
    fun asRawItemDecoration(): RecyclerView.ItemDecoration
}

/** Wraps a decoration, e.g. to leave header and footer items out of it. */
interface IItemDecorationAdapterFactory {
    fun createAdapter(decoration: IItemDecoration): IItemDecoration
}

/** A decoration that counts positions its own way rather than by layout position. */
interface IPositionMappedItemDecoration {
    fun setPositionMapping(mapping: IPositionMapping)

    interface IPositionMapping {
        fun layoutPosition2DecorationPosition(layoutPosition: Int): Int
    }
}
