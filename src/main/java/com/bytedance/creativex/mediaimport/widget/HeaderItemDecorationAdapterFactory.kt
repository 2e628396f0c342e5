/*
 * Wraps another item decoration so that header and footer holders (matched by their view type) get
 * no offsets when the view configure marks them full span. Every other holder gets the wrapped
 * decoration's offsets. All drawing goes to the wrapped decoration unchanged.
 */
package com.bytedance.creativex.mediaimport.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.creativex.mediaimport.view.internal.IItemDecoration
import com.bytedance.creativex.mediaimport.view.internal.IItemDecorationAdapterFactory
import com.bytedance.creativex.mediaimport.view.internal.base.BaseMediaSelectListView

/** Leaves a full-span header and footer out of the wrapped decoration. */
class HeaderItemDecorationAdapterFactory(
    private val viewConfigure: BaseMediaSelectListView.ViewConfigure<*>
) : IItemDecorationAdapterFactory {
    /**
     * The returned object is itself an ItemDecoration, so the header and footer check applies only
     * when this adapter is registered, not the raw decoration it wraps.
     */
    override fun createAdapter(decoration: IItemDecoration): IItemDecoration = object : RecyclerView.ItemDecoration(), IItemDecoration {
        private val raw = decoration.asRawItemDecoration()

        // Any other view type, and a header or footer that is not configured as full span, falls
        // through to the wrapped offsets.
        private fun isFullSpanExtra(view: View, parent: RecyclerView) = when (parent.getChildViewHolder(view).itemViewType) {
            HEADER_VIEW_TYPE -> viewConfigure.headerFullSpan
            FOOTER_VIEW_TYPE -> viewConfigure.footerFullSpan
            else -> false
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Offsets are zeroed outright rather than passed on, so no spacing from the wrapped
            // decoration reaches a full-span header or footer.
            if (isFullSpanExtra(view, parent)) outRect.set(0, 0, 0, 0) else raw.getItemOffsets(outRect, view, parent, state)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) = raw.onDraw(c, parent, state)

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) = raw.onDrawOver(c, parent, state)

        // Returns the adapter, so callers that unwrap it still keep the header and footer check.
        override fun asRawItemDecoration(): RecyclerView.ItemDecoration = this
    }

    private companion object {
        const val HEADER_VIEW_TYPE = Int.MIN_VALUE + 2
        const val FOOTER_VIEW_TYPE = Int.MIN_VALUE
    }
}
