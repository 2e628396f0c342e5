/*
 * Callback for a click on a list row, given its item and position.
 */
package com.ss.ugc.android.editor.base.listener

interface IItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
