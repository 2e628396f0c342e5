/*
 * Builds the beauty panel in code: a compare label, an intensity bar and a horizontal row of the
 * first tab's buttons. Button taps and bar moves become events on the activity's PreviewViewModel.
 * The compare label posts press and release to the LiveDataBus key "onPress". The tapped node is
 * kept in current, so later bar moves change that node's value.
 */
package com.dalrivio.verecorder.record.demo.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.LiveDataBus
import com.dalrivio.verecorder.record.demo.PreviewEffectViewModel
import com.dalrivio.verecorder.record.demo.PreviewViewModel
import com.dalrivio.verecorder.record.demo.adapter.EffectButtonViewRVAdapter
import com.dalrivio.verecorder.record.demo.adapter.OnItemClickListener
import com.dalrivio.verecorder.record.demo.getPreviewEffectViewModel
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.volcengine.ck.res.bean.ComposerItem
import com.volcengine.ck.res.bean.ComposerNode

/**
 * The beauty panel: the first button turns all beauty off and on again, any other button picks the
 * node the bar adjusts (0..100 for intensity 0..1). Holding "compare" shows the camera without
 * beauty until released.
 */
class EffectFragment : Fragment() {
    private lateinit var previewViewModel: PreviewViewModel
    private lateinit var effectViewModel: PreviewEffectViewModel
    /**
     * The node the bar adjusts. It is null before a button is picked and after the first button is
     * tapped, and the bar is disabled then.
     */
    private var current: ComposerNode? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // getPreviewEffectViewModel casts the context to FragmentActivity, so the fragment must be
        // hosted by one. The models are then shared with the activity's other screens.
        previewViewModel = getPreviewViewModel(requireContext())
        effectViewModel = getPreviewEffectViewModel(requireContext())
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.parseColor("#cc000000")) }
        val bar = SeekBar(requireContext()).apply { max = 100; isEnabled = false }
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val node = current ?: return
                // Setting progress in code when a button is picked also lands here; only a user
                // drag sends a new intensity.
                if (!fromUser) return
                // Progress 35 becomes intensity 0.35, and the node object itself is changed before
                // being posted.
                node.value = progress / 100f
                previewViewModel.updateComposeNodeIntensityEvent.value = node
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        val adapter = EffectButtonViewRVAdapter().apply { setItemList(effectViewModel.panelItems()) }
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(item: ComposerItem, position: Int) {
                if (position == 0) {
                    current = null
                    bar.isEnabled = false
                    // A selected first button means beauty is off.
                    previewViewModel.updateComposeNodesEvent.value =
                        if (item.isSelected) emptyArray() else effectViewModel.generateComposerNodes()
                    // After the nodes are posted, each node's intensity is posted again, so beauty
                    // comes back at the values the nodes hold.
                    if (!item.isSelected) effectViewModel.getComposerNodeList().forEach {
                        previewViewModel.updateComposeNodeIntensityEvent.value = it
                    }
                } else if (!item.hasChild()) {
                    current = item.node
                    bar.isEnabled = true
                    // A node value of 0.6 puts the bar at 60.
                    bar.progress = (item.node.value * 100).toInt()
                }
            }
        })
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
        }
        val compare = TextView(requireContext()).apply { setText(R.string.ck_compare_recorder); setTextColor(Color.WHITE) }
        // Returning true keeps the gesture, so the up or cancel event arrives. A cancel counts as
        // a release, so the preview gets "ACTION_UP" even when the touch is taken away.
        compare.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> LiveDataBus.getInstance().with("onPress", String::class.java).value = "ACTION_DOWN"
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> LiveDataBus.getInstance().with("onPress", String::class.java).value = "ACTION_UP"
            }
            true
        }
        // The views are added top to bottom: the compare label, the bar, then the button row.
        root.addView(compare)
        root.addView(bar)
        root.addView(list)
        return root
    }
}
