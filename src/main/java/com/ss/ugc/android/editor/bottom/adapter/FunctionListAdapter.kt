/*
 * Inflates one layout per row and binds it from dataList. A click reaches the registered
 * IFunctionItemClick only when the adapter is clickable and the item is enabled.
 */
package com.ss.ugc.android.editor.bottom.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.bottom.R

/**
 * The function bar's default items: icon over title; a disabled item is dimmed and takes no click.
 */
class FunctionListAdapter(private val context: Context) : BaseFuncListAdapter<FunctionListAdapter.ItemHolder>() {

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_func_icon)
        val title: TextView = view.findViewById(R.id.tv_func_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(context).inflate(R.layout.editor_bottom_function_item, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = dataList[position]
        // Icon 0 clears the image so a recycled holder keeps no old icon; title 0 falls back to
        // showing the type string.
        if (item.icon != 0) holder.icon.setImageResource(item.icon) else holder.icon.setImageDrawable(null)
        if (item.title != 0) holder.title.setText(item.title) else holder.title.text = item.type
        // Disabled rows are drawn at 34% opacity.
        holder.itemView.alpha = if (item.enable) 1f else 0.34f
        holder.itemView.setOnClickListener {
            // Reads the holder's position at click time, since rows may have moved after binding.
            // A row being removed (NO_POSITION) ignores the click.
            val at = holder.bindingAdapterPosition
            if (itemClickable && item.enable && at != RecyclerView.NO_POSITION) itemClick?.onItemClick(dataList[at], at)
        }
    }
}
