/*
 * An adapter for square 56 dp thumbnails built in code, each with a small delete icon in the
 * top-right corner. The delete icon edits the list itself and updates the rows; a tap on the row
 * only reports its position to the listener.
 */
package com.dalrivio.verecorder.record.demo.adapter

import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.volcengine.ckbase.utils.SizeUtil

/**
 * The recorded segments' first frames, in recording order. Only the last one has a delete icon,
 * since the recorder can only take back its last segment; tapping it drops that thumbnail from the
 * list before telling the listener.
 */
class VideoAdapter(private var list: MutableList<Bitmap>) : RecyclerView.Adapter<VideoAdapter.Holder>() {

    interface OnItemClickListener {
        fun onDeleteIconClick(view: View, position: Int)
        fun onItemClick(view: View, position: Int)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setList(list: MutableList<Bitmap>) {
        // No notify happens here, so the view shows the new list only after the caller notifies
        // the adapter.
        this.list = list
    }

    class Holder(root: FrameLayout, val image: ImageView, val delete: ImageView) : RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = SizeUtil.dp2px(56f)
        val root = FrameLayout(parent.context).apply { layoutParams = RecyclerView.LayoutParams(size, size) }
        val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        root.addView(image, FrameLayout.LayoutParams(size, size))
        val delete = ImageView(parent.context).apply { setImageResource(android.R.drawable.ic_delete) }
        root.addView(delete, FrameLayout.LayoutParams(size / 3, size / 3, Gravity.TOP or Gravity.END))
        val holder = Holder(root, image, delete)
        /**
         * A position of -1, while the row is being laid out or removed, is ignored.
         */
        root.setOnClickListener { v -> holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { listener?.onItemClick(v, it) } }
        delete.setOnClickListener { v ->
            val pos = holder.bindingAdapterPosition
            if (pos < 0) return@setOnClickListener
            // The list given to the adapter is edited in place, so the caller's list shrinks too.
            list.removeAt(pos)
            notifyItemRemoved(pos)
            // The new last row must rebind so its delete icon appears: with 3 thumbnails, deleting
            // index 2 leaves 2 and rebinds index 1.
            if (list.isNotEmpty()) notifyItemChanged(list.size - 1)
            // The listener gets the position the item had, after it is already gone from the list.
            listener?.onDeleteIconClick(v, pos)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.setImageBitmap(list[position])
        holder.delete.visibility = if (position == list.size - 1) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = list.size
}
