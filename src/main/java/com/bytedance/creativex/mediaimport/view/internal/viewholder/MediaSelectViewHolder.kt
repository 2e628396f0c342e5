/*
 * Inflates one media cell and keeps the last bound item and its selection, so that the click
 * listeners can report them. bind stores the data and state and marks the selector. It numbers the
 * selector with the 1-based selection order only for selected items that allow multi-select, and
 * dims items that cannot be selected.
 */
package com.bytedance.creativex.mediaimport.view.internal.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.creativex.mediaimport.R
import com.bytedance.creativex.mediaimport.view.internal.MaterialSelectedState
import com.bytedance.creativex.mediaimport.view.internal.base.BaseMediaViewHolder

/**
 * A grid cell: the thumbnail (loaded by the list) and a selector showing the selection order.
 * Clicks report the item, its layout position and its selection.
 */
open class MediaSelectViewHolder<DATA>(
    parent: ViewGroup,
    contentClickListener: (DATA, Int, MaterialSelectedState) -> Unit,
    selectorClickListener: (DATA, Int, MaterialSelectedState) -> Unit,
    viewConfigureBuilder: (ViewConfigure.() -> Unit)? = null
) : BaseMediaViewHolder<DATA>(LayoutInflater.from(parent.context).inflate(R.layout.creativex_media_select_item, parent, false)) {
    class ViewConfigure(var nonSelectableAlpha: Float = 0.4f)

    private val viewConfigure = ViewConfigure().apply { viewConfigureBuilder?.invoke(this) }
    val thumbnailView: ImageView = itemView.findViewById(R.id.media_thumbnail)
    val selectorView: TextView = itemView.findViewById(R.id.media_selector)
    /**
     * Stays null until the first bind, so clicks before that are ignored.
     */
    private var data: DATA? = null
    private var selectState = MaterialSelectedState.NON_SELECTED

    init {
        // Reports layoutPosition, which can differ from the data position when the adapter adds
        // rows.
        itemView.setOnClickListener { data?.let { contentClickListener(it, layoutPosition, selectState) } }
        selectorView.setOnClickListener { data?.let { selectorClickListener(it, layoutPosition, selectState) } }
    }

    override fun bind(data: DATA, state: State) {
        this.data = data
        selectState = state.selectState
        selectorView.isSelected = state.selectState.isSelected
        // Example: selectIndex 0 shows "1". A single-select item shows no number, only the
        // selected look.
        selectorView.text = if (state.selectState.isSelected && state.isSupportMultiSelect) (state.selectIndex + 1).toString() else ""
        itemView.alpha = if (state.selectable) 1f else viewConfigure.nonSelectableAlpha
    }
}
