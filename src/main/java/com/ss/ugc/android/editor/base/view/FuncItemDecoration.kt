/*
 * Adds a left gap before every item except the first, converting the dp spacing to pixels on each
 * offset query.
 */
package com.ss.ugc.android.editor.base.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.volcengine.ckbase.utils.SizeUtil

/**
 * Puts [spacing] dp between the items of a horizontal list.
 */
class FuncItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 and NO_POSITION (-1) get no gap; for example, spacing 8 gives position 1 a
        // left offset of 8 dp in pixels.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = SizeUtil.dp2px(spacing)
    }
}
