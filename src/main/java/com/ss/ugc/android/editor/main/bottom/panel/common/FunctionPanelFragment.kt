package com.ss.ugc.android.editor.main.bottom.panel.common

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SeekBar
import com.ss.ugc.android.editor.base.fragment.BasePanelFragment
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.main.R

/**
 * The plain panel of a function with no panel of its own: a slider for a value (from [min] to
 * [max]) or a list for a pick. A slider reports each move, then the value it stops at as done.
 * A panel of its own sets its slider or list before this view is made.
 */
open class FunctionPanelFragment : BasePanelFragment() {
    private var title = ""
    private var min = 0f
    private var max = 1f
    private var value: Float? = null
    private var onValue: ((Float, Boolean) -> Unit)? = null
    private var items: List<String> = emptyList()
    private var onPick: ((Int) -> Unit)? = null

    /** Told when the panel closes. */
    var onClosed: (() -> Unit)? = null

    override fun getContentViewLayoutId(): Int = R.layout.btm_panel_function

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPanelName(title)
        value?.let { start ->
            view.findViewById<SeekBar>(R.id.sbPanelValue).apply {
                visibility = View.VISIBLE
                progress = ((start - min) / (max - min) * 100).toInt()
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (fromUser) onValue?.invoke(valueOf(progress), false)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        onValue?.invoke(valueOf(seekBar.progress), true)
                    }
                })
            }
        }
        if (value == null) {
            view.findViewById<ListView>(R.id.lvPanelItems).apply {
                visibility = View.VISIBLE
                adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
                setOnItemClickListener { _, _, position, _ -> onPick?.invoke(position) }
            }
        }
    }

    private fun valueOf(progress: Int) = min + (max - min) * progress / 100f

    protected fun setSlider(title: String, min: Float, max: Float, value: Float, onValue: (Float, Boolean) -> Unit) {
        this.title = title
        this.min = min
        this.max = max
        this.value = value
        this.onValue = onValue
    }

    protected fun setList(title: String, items: List<String>, onPick: (Int) -> Unit) {
        this.title = title
        this.items = items
        this.onPick = onPick
    }

    /** A list of the editor's resources of [type] (from its resource provider). */
    protected fun setResources(title: String, type: String, onPick: (ResourceItem) -> Unit) {
        val resources = EditorSDK.instance.config.resourceProvider?.getResourceList(type) ?: emptyList()
        setList(title, resources.map { it.name }) { onPick(resources[it]) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onClosed?.invoke()
    }

    companion object {
        fun slider(title: String, min: Float, max: Float, value: Float, onValue: (Float, Boolean) -> Unit) =
            FunctionPanelFragment().apply { setSlider(title, min, max, value, onValue) }

        fun list(title: String, items: List<String>, onPick: (Int) -> Unit) =
            FunctionPanelFragment().apply { setList(title, items, onPick) }

        fun resources(title: String, type: String, onPick: (ResourceItem) -> Unit) =
            FunctionPanelFragment().apply { setResources(title, type, onPick) }
    }
}
