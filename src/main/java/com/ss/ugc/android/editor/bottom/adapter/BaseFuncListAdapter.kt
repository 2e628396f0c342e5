/*
 * Keeps dataList as the only source of rows and pairs each change with the narrowest RecyclerView
 * notification. Subclasses bind the rows and read itemClick, itemClickable and isRoot.
 */
package com.ss.ugc.android.editor.bottom.adapter

import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.base.functions.FunctionItem

/**
 * The list of the function bar: the items shown, changed in place by type.
 */
abstract class BaseFuncListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val dataList = ArrayList<FunctionItem>()
    protected var itemClick: IFunctionItemClick? = null
    protected var itemClickable = true
    protected var isRoot = true

    fun setFunctionItemClick(click: IFunctionItemClick) {
        itemClick = click
    }

    fun setClickable(clickable: Boolean) {
        itemClickable = clickable
    }

    /**
     * Replaces every row and redraws all of them; isRoot records whether the shown list is the
     * root menu.
     */
    fun setList(list: List<FunctionItem>, isRoot: Boolean) {
        this.isRoot = isRoot
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun insertItem(index: Int, item: FunctionItem) {
        // Out-of-range indices are clamped: -2 inserts at 0, and 10 on a list of 4 appends at 4.
        val at = index.coerceIn(0, dataList.size)
        dataList.add(at, item)
        notifyItemInserted(at)
    }

    fun removeItem(item: FunctionItem) {
        // Rows are matched by type, not by identity. Only the first row of that type is affected,
        // and an unknown type does nothing.
        val at = dataList.indexOfFirst { it.type == item.type }
        if (at < 0) return
        dataList.removeAt(at)
        notifyItemRemoved(at)
    }

    fun updateItem(item: FunctionItem) {
        val at = dataList.indexOfFirst { it.type == item.type }
        if (at < 0) return
        dataList[at] = item
        notifyItemChanged(at)
    }

    /**
     * Unlike updateItem, the new item may have a different type from the row it replaces.
     */
    fun replaceItem(type: String, newItem: FunctionItem) {
        val at = dataList.indexOfFirst { it.type == type }
        if (at < 0) return
        dataList[at] = newItem
        notifyItemChanged(at)
    }

    override fun getItemCount(): Int = dataList.size
}
