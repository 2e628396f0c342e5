/*
 * Lists filters with an icon and name, highlighting the row at currentSelectedIndex. A click only
 * reports the filter's file and position through adapterFilterSelectAction; the highlight moves
 * when the owner then calls setItem, which rebinds the old and new rows.
 */
package com.dalrivio.verecorder.record.demo.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.utils.CommonUtils
import com.dalrivio.verecorder.record.utils.ToastUtils
import com.volcengine.ck.res.bean.FilterItem
import java.io.File

class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    //记录当前选中的index
    private var currentSelectedIndex = 0
    private val filterList = mutableListOf<FilterItem>()

    /**
     * Gets the clicked filter's file, or null when its path is empty, plus its position.
     */
    var adapterFilterSelectAction: ((File?, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recorder_item_filter, parent, false)
        return FilterViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filterItem = filterList[position]
        // Depends on FilterItem's first three components being name, path and icon, in that order.
        val (name, path, icon) = filterItem
        // Row 0 starts highlighted because currentSelectedIndex begins at 0.
        if (currentSelectedIndex == position) {
            holder.container.setBackgroundResource(R.drawable.ck_bg_item_select_selector)
            holder.tv.setTextColor(Color.parseColor("#fe2c54"))
        } else {
            holder.container.setBackgroundResource(R.drawable.ck_bg_item_unselect_selector)
            holder.tv.setTextColor(Color.parseColor("#ffffff"))
        }
        // Glide loads the icon asynchronously into this row's ImageView, tied to that view's
        // lifecycle.
        Glide.with(holder.imageView).load(icon).into(holder.imageView)
        holder.tv.text = name
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    fun setDataList(data: List<FilterItem>) {
        // Appends to any existing items and calls no notify method; a second call adds the rows
        // again.
        this.filterList.addAll(data)
    }

    fun setItem(position: Int) {
        val preSelect = currentSelectedIndex
        // Choosing the current row again returns early, so setItem(2) followed by setItem(2)
        // rebinds rows only once.
        if (position == preSelect) return
        currentSelectedIndex = position
        notifyItemChanged(preSelect)
        notifyItemChanged(currentSelectedIndex)
    }


    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var container: LinearLayout = itemView.findViewById(R.id.ll_item_filter)
        var imageView: ImageView = itemView.findViewById(R.id.iv_item_filter)
        var tv: TextView = itemView.findViewById(R.id.tv_item_filter)


        init {

            container.setOnClickListener {
                if (CommonUtils.isFastClick()) {
                    ToastUtils.show("点击太快!")
                    return@setOnClickListener
                }
                val position = absoluteAdapterPosition
                val path = filterList[position].path
                // An empty path is passed on as null instead of a File.
                adapterFilterSelectAction?.invoke(if (path.isEmpty()) null else File(path), position)
            }
        }

    }
}
