// Stand-in for the tools library's DataListAdapter (com.ss.android.ugc.tools.view.widget.adapter):
// a RecyclerView adapter over a list of data it keeps.
package com.ss.android.ugc.tools.view.widget.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class DataListAdapter<DATA> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = mutableListOf<DATA>()

    /** Replaces the data; the caller notifies the changes. */
    fun setDataList(list: List<DATA>) {
        data.clear()
        data.addAll(list)
    }

    fun getDataList(): List<DATA> = data.toList()

    fun getData(position: Int): DATA = data[position]

    override fun getItemCount(): Int = data.size
}
