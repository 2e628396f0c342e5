/*
 * Computes per-cell offsets for an evenly spaced grid. Each cell's position is first passed
 * through the optional position mapping, and cells mapped below zero get no offsets. The column
 * then splits the spacing so that every column has the same width. Cells in the row of the last
 * item get extra bottom space.
 */
package com.bytedance.creativex.mediaimport.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.creativex.mediaimport.view.internal.IItemDecoration
import com.bytedance.creativex.mediaimport.view.internal.IPositionMappedItemDecoration

/**
 * Even [spacing] px between the cells of a [spanCount]-column grid (and around it with
 * [includeEdge]); the last row gets [bottomSpacing] px more below.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean,
    private val bottomSpacing: Int
) : RecyclerView.ItemDecoration(), IItemDecoration, IPositionMappedItemDecoration {
    private var mapping: IPositionMappedItemDecoration.IPositionMapping? = null

    override fun setPositionMapping(mapping: IPositionMappedItemDecoration.IPositionMapping) {
        this.mapping = mapping
    }

    private fun decorationPosition(layoutPosition: Int) =
        mapping?.layoutPosition2DecorationPosition(layoutPosition) ?: layoutPosition

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutPosition = parent.getChildAdapterPosition(view)
        if (layoutPosition == RecyclerView.NO_POSITION) return
        val position = decorationPosition(layoutPosition)
        if (position < 0) return
        // Example with spanCount 3 and spacing 30 with edges: column 0 gets left 30 and right 10,
        // column 1 gets 20 and 20, column 2 gets 10 and 30, so each cell loses 40 px.
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            outRect.top = if (position < spanCount) spacing else 0
            outRect.bottom = spacing
        } else {
            // Without edges: column 0 gets 0 and 20, column 1 gets 10 and 10, column 2 gets 20 and
            // 0, so each cell loses 20 px.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            outRect.top = if (position >= spanCount) spacing else 0
        }
        val lastPosition = decorationPosition((parent.adapter?.itemCount ?: 0) - 1)
        // Compares rows by integer division. Example: with spanCount 3 and last position 7 (row
        // 2), positions 6 and 7 get bottomSpacing.
        if (position / spanCount == lastPosition / spanCount) outRect.bottom += bottomSpacing
    }

    override fun asRawItemDecoration(): RecyclerView.ItemDecoration = this
}
