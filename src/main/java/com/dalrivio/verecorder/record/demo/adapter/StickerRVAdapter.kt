/*
 * Binds a list of stickers into grid cells, each showing its icon, a download-state indicator and
 * a selected or unselected background. The adapter tracks only the selected position. Download
 * status and progress are read from each StickerItem on every bind, so a caller refreshes a cell
 * by notifying its position. Clicking a cell that is not already selected hands its position and
 * item to the caller's callback, then moves the highlight.
 */
package com.dalrivio.verecorder.record.demo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.view.DownloadState
import com.dalrivio.verecorder.record.demo.view.DownloadView
import com.dalrivio.verecorder.record.utils.CommonUtils
import com.dalrivio.verecorder.record.utils.ToastUtils
import com.volcengine.ck.res.bean.ResStatus
import com.volcengine.ck.res.bean.StickerItem

class StickerRVAdapter(
    private val stickerList: List<StickerItem>,
    private val itemClickAction: (Int, StickerItem) -> Unit
) :
    RecyclerView.Adapter<StickerRVAdapter.StickerViewHolder>() {

    /**
     * Position of the highlighted cell. -1 means no cell is highlighted, and only setSelect
     * changes it.
     */
    private var mSelect = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recorder_item_sticker, parent, false)
        return StickerViewHolder(v)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val sticker = stickerList[position]
        // The background is set in both branches because a recycled holder keeps the background of
        // the cell it showed before.
        if (mSelect == position) {
            holder.container.setBackgroundResource(R.drawable.ck_bg_item_select_selector)
        } else {
            holder.container.setBackgroundResource(R.drawable.ck_bg_item_unselect_selector)
        }

        Glide.with(holder.imageView)
            .load(sticker.iconUri)
            .into(holder.imageView)

        when (sticker.resStatus) {
            ResStatus.REMOTE -> {
                holder.downloadView.setState(DownloadState.REMOTE)
            }

            ResStatus.DOWNLOADED -> {
                holder.downloadView.setState(DownloadState.CACHED)
            }

            // A LOADING item whose progress has reached 1 is drawn as cached rather than as a full
            // bar. Progress 0.4 shows a downloading view at 0.4, while 1.0 shows cached.
            ResStatus.LOADING -> {
                if (sticker.progress >= 1f) {
                    holder.downloadView.setState(DownloadState.CACHED)
                } else {
                    holder.downloadView.setState(DownloadState.DOWNLOADING)
                    holder.downloadView.setProgress(sticker.progress)
                }
            }

            else -> {}
        }
    }

    override fun getItemCount() = stickerList.size

    /**
     * Only the old and new positions are rebound, so moving from 2 to 5 redraws just those two
     * cells. Selecting the current position again does nothing.
     */
    fun setSelect(select: Int) {
        val oldSelect = mSelect
        if (oldSelect != select) {
            mSelect = select
            notifyItemChanged(oldSelect)
            notifyItemChanged(select)
        }
    }

    inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: View = itemView.findViewById(R.id.ll_item_sticker)
        var imageView: ImageView = itemView.findViewById(R.id.iv_item_sticker)
        var downloadView: DownloadView = itemView.findViewById(R.id.dpv)

        init {
            container.setOnClickListener {
                // Rapid repeat clicks are rejected with a toast before any selection or callback
                // happens.
                if (CommonUtils.isFastClick()) {
                    ToastUtils.show("点击太快!");return@setOnClickListener
                }
                val position = absoluteAdapterPosition
                // The callback runs before setSelect, so while it runs mSelect still holds the
                // previous position.
                if (mSelect != position) {
                    itemClickAction.invoke(position, stickerList[position])
                    setSelect(position)
                }

            }
        }
    }
}
