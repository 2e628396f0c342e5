/*
 * Runs the tabs as a horizontal RecyclerView with an inline adapter over two string resources. The
 * selected index only decides white or grey at bind time, and every change of it rebinds all rows.
 */
package com.dalrivio.verecorder.record.demo.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.verecorder.R

/** The photo / video tabs under the preview; a tap hands the tapped tab's holder to the listener. */
class RecordTabViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val tabs = intArrayOf(R.string.ck_record_tab_pic_recorder, R.string.ck_record_tab_video_recorder)
    /**
     * Index into tabs; 0 highlights the first tab until setDefaultSelectIndex is called.
     */
    private var selected = 0
    private var listener: ((ViewHolder) -> Unit)? = null

    private class Holder(val text: TextView) : ViewHolder(text)

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = object : Adapter<Holder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
                val holder = Holder(TextView(parent.context).apply { setPadding(32, 16, 32, 16) })
                holder.text.setOnClickListener {
                    val pos = holder.bindingAdapterPosition
                    // bindingAdapterPosition is -1 (NO_POSITION) while the holder is not bound to
                    // the adapter, such as during a pending update; taps then do nothing.
                    if (pos < 0) return@setOnClickListener
                    // the listener reads the holder's position, which the refresh below clears
                    listener?.invoke(holder)
                    setDefaultSelectIndex(pos)
                }
                return holder
            }

            override fun onBindViewHolder(holder: Holder, position: Int) {
                holder.text.setText(tabs[position])
                holder.text.setTextColor(if (position == selected) Color.WHITE else Color.GRAY)
            }

            override fun getItemCount() = tabs.size
        }
    }

    fun setDefaultSelectIndex(index: Int) {
        selected = index
        // There is no range check: an index outside 0..1 leaves both tabs grey, since no position
        // matches it.
        adapter?.notifyDataSetChanged()
    }

    fun setListener(listener: (ViewHolder) -> Unit) {
        this.listener = listener
    }
}
