package com.ss.ugc.android.editor.base.listener

/**
 * A click on the list item [item] at [position].
 */
interface IItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
