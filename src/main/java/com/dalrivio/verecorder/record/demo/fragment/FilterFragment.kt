/*
 * Builds the filter panel in code: a vertical layout holding an intensity bar above a horizontal
 * list, both writing into LiveData of the shared preview view model. The list is read from disk
 * each time the view is created. A tap marks the row in the adapter and posts the chosen folder
 * path, then posts the bar's intensity again so the new filter starts at the level the bar shows.
 */
package com.dalrivio.verecorder.record.demo.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.demo.PreviewViewModel
import com.dalrivio.verecorder.record.demo.adapter.FilterAdapter
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.volcengine.ck.res.bean.FilterItem
import com.volcengine.ckbase.resource.ResourceHelper
import java.io.File

/**
 * The filter panel: "none" and then every filter folder under "<resource>/FilterResource.bundle"
 * (each with an icon.png); picking one and moving the bar (0..100) set the recorder's filter and
 * its intensity through the preview view model.
 */
class FilterFragment : Fragment() {
    private lateinit var previewViewModel: PreviewViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        previewViewModel = getPreviewViewModel(requireContext())
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.parseColor("#cc000000")) }
        // The bar starts from the last posted intensity, or from 0.8 when none was posted, so it
        // shows 80 of 100.
        val bar = SeekBar(requireContext()).apply { max = 100; progress = ((previewViewModel.filterValueChangedEvent.value ?: 0.8f) * 100).toInt() }
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user are posted, each as progress over 100, so 37 becomes
                // 0.37.
                if (fromUser) previewViewModel.filterValueChangedEvent.value = progress / 100f
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        val adapter = FilterAdapter().apply { setDataList(filters()) }
        // The path is posted first and the intensity second, so observers receive the new filter
        // before its level.
        adapter.adapterFilterSelectAction = { file, position ->
            adapter.setItem(position)
            previewViewModel.filterSelectedEvent.value = file
            previewViewModel.filterValueChangedEvent.value = bar.progress / 100f
        }
        root.addView(bar)
        root.addView(RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
        })
        return root
    }

    private fun filters(): List<FilterItem> {
        val dir = File(ResourceHelper.getResourcePath(), "FilterResource.bundle")
        // listFiles gives null for a missing or unreadable folder, and orEmpty then leaves only
        // the none entry; sorting by name keeps the order stable between openings.
        val found = dir.listFiles { f -> f.isDirectory }.orEmpty().sortedBy { it.name }
            .map { FilterItem(it.name, it.absolutePath, File(it, "icon.png").absolutePath) }
        return listOf(FilterItem(getString(R.string.ck_filter_none_recorder), "", "")) + found
    }
}
