/*
 * Shows a six-column grid of stickers and, when one is tapped, starts fetching it through
 * ResManager's sticker fetcher. The adapter reads dataList directly, and setData refills that list
 * without notifying the adapter. A tapped item is stored in refreshMap with its position, so that
 * progress callbacks can redraw its cell. On success the entry is removed, the cell is redrawn and
 * adapterStickerSelectedAction receives the ready item.
 */
package com.dalrivio.verecorder.record.demo.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.core.utils.GsonUtil
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.adapter.StickerRVAdapter
import com.dalrivio.verecorder.record.utils.ToastUtils
import com.volcengine.ck.res.ResManager
import com.volcengine.ck.res.bean.StickerItem
import com.volcengine.ck.res.sticker.ResourceListener

class StickerListFragment : Fragment() {
    var adapterStickerSelectedAction: ((StickerItem, StickerListFragment) -> Unit)? = null
    internal lateinit var adapter: StickerRVAdapter
    private lateinit var recyclerView: RecyclerView
    private val dataList: MutableList<StickerItem> = mutableListOf()

    /**
     * Maps each sticker whose fetch was started by a click to its grid position. Entries are added
     * on click and removed in onSuccess, while onFailed leaves them in place.
     */
    internal val refreshMap: MutableMap<StickerItem, Int> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return (inflater.inflate(
            R.layout.recorder_fragment_sticker,
            container,
            false
        ) as RecyclerView).also {
            recyclerView = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dataList itself is passed in, so items added by setData later become the items the
        // adapter reads.
        adapter = StickerRVAdapter(dataList, itemClickAction = { index: Int, item: StickerItem ->
            Log.d("sadsadasas1-", "asdasdasdasd==${GsonUtil.toJson(item)}")
            refreshMap[item] = index
            ResManager.getStickerFetcher()
                .getStickerItem(item, object : ResourceListener<StickerItem> {
                    override fun onSuccess(item: StickerItem) {
                        Log.d("sadsadasas2-", "asdasdasdasd==${GsonUtil.toJson(item)}")
                        // If the item is missing from the map, the fallback redraws position 0.
                        val indexReset = refreshMap[item] ?: 0
                        if (item.tips.isNotEmpty()) ToastUtils.show(item.tips)
                        refreshMap.remove(item)
                        adapter.notifyItemChanged(indexReset)
                        resReady(item)
                    }

                    override fun onFailed(errorCode: Int, msg: String?) {
                        // Only the listed codes show a message. Any other code, such as -5,
                        // produces no toast.
                        when (errorCode) {
                            -1 -> ToastUtils.show(requireContext().getString(R.string.resource_download_fail))
                            -2 -> ToastUtils.show(requireContext().getString(R.string.network_needed))
                            -3 -> ToastUtils.show(requireContext().getString(R.string.file_check_fail))
                            -4 -> ToastUtils.show(requireContext().getString(R.string.unzip_fail))
                            -6 -> ToastUtils.show(requireContext().getString(R.string.file_not_prepared))
                        }
                    }

                    // This only triggers a rebind. The adapter then reads the new progress from
                    // the StickerItem at that position.
                    override fun onProgress(resource: StickerItem, progress: Float) {
                        refreshMap[resource]?.let {
                            adapter.notifyItemChanged(it)
                        }
                    }
                })
        })
        // Six cells per row.
        recyclerView.layoutManager = GridLayoutManager(context, 6)
        recyclerView.adapter = adapter

        // The autoSelectIndex argument highlights a cell without running the click callback, so no
        // fetch starts. With no arguments or no key, it is -1 and nothing is highlighted.
        val index = arguments?.getInt("autoSelectIndex", -1) ?: -1
        adapter.setSelect(index)
    }

    fun resReady(item: StickerItem) {
        adapterStickerSelectedAction?.invoke(item, this)
    }

    /**
     * Removes the highlight without calling the click callback, so the next tap on any cell runs
     * the callback again.
     */
    fun resetStatus() {
        adapter.setSelect(-1)
    }

    /**
     * The list is refilled in place so the adapter keeps reading the same object, but no notify
     * call is made here.
     */
    fun setData(data: List<StickerItem>) {
        dataList.clear()
        dataList.addAll(data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the fetcher obtained from ResManager when this fragment is destroyed.
        ResManager.getStickerFetcher().clear()
    }
}
