/*
 * Shows composer items as ButtonViews, keeps one selected and reports clicks to a listener. Row 0
 * works as an on/off toggle, while later rows either open a child menu or are plain effects. A
 * click updates isSelected on the shared ComposerItem objects, tells the listener, then has
 * selectItem rebind the old and new rows.
 */
package com.dalrivio.verecorder.record.demo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.ButtonView
import com.dalrivio.verecorder.record.utils.CommonUtils
import com.dalrivio.verecorder.record.utils.ToastUtils
import com.volcengine.ck.res.bean.ComposerItem

class EffectButtonViewRVAdapter : RecyclerView.Adapter<EffectButtonViewRVAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    private val mItemList: MutableList<ComposerItem> = ArrayList()

    /**
     * Selected row index, -1 until setItemList or a click sets it.
     */
    private var currentSelectedIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recorder_item_button_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mItemList[position]
        val ctx = holder.bv.context
        // Row 0 takes its title and icon from its own isSelected flag and never draws the
        // selection frame.
        if (position == 0) {
            holder.bv.setTitle(ctx.getString(if (!item.isSelected) R.string.ck_close else R.string.ck_enable))
            holder.bv.setIcon(if (!item.isSelected) R.drawable.ic_beauty_close else R.drawable.ic_eye)
            holder.bv.change(false)
        } else {
            holder.bv.setIcon(item.icon)
            holder.bv.setTitle(ctx.getString(item.title))
            // 没有下一级菜单选中框才能生效
            if (item.hasChild()) {
                holder.bv.change(false)
            } else {
                holder.bv.change(item.isSelected)
            }
        }
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    /**
     * Keeps the caller's ComposerItem objects, so later isSelected changes show on both sides. If
     * several are selected the last wins, e.g. flags on 1 and 3 give index 3; if none is, the old
     * index stays. No notify method is called.
     */
    fun setItemList(itemList: List<ComposerItem>) {
        mItemList.clear()
        mItemList.addAll(itemList)
        itemList.forEachIndexed { i, item ->
            if (item.isSelected) {
                currentSelectedIndex = i
            }
        }
    }

    private fun selectItem(position: Int) {
        // Only the previous and new rows are rebound, e.g. moving from 1 to 3 refreshes rows 1 and
        // 3.
        val preSelect = currentSelectedIndex
        currentSelectedIndex = position
        notifyItemChanged(preSelect)
        notifyItemChanged(currentSelectedIndex)
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var bv: ButtonView

        init {
            bv = itemView as ButtonView
            itemView.setOnClickListener { view ->
                if (CommonUtils.isFastClick()) {
                    ToastUtils.show("点击太快!")
                    return@setOnClickListener
                }
                val pos = absoluteAdapterPosition
                val cs = mItemList[pos]
                if (pos == 0) {
                    // Any other selected row is cleared before row 0 flips, so a click on row 0
                    // moves the selection onto it whether it turns on or off.
                    if (currentSelectedIndex != 0) {
                        mItemList.getOrNull(currentSelectedIndex)?.isSelected = false
                    }
                    cs.isSelected = !cs.isSelected
                    listener?.onItemClick(cs, pos)
                    selectItem(pos)
                } else {
                    // Rows with a child menu report every click, even when already selected;
                    // childless rows report only a click that selects them.
                    if (cs.hasChild()) {
                        mItemList.getOrNull(currentSelectedIndex)?.isSelected = false
                        cs.isSelected = true
                        listener?.onItemClick(cs, pos)
                        selectItem(pos)
                    } else {
                        if (!cs.isSelected) {
                            mItemList.getOrNull(currentSelectedIndex)?.isSelected = false
                            cs.isSelected = true
                            listener?.onItemClick(cs, pos)
                            selectItem(pos)
                        }
                    }
                }
            }
        }
    }
}
