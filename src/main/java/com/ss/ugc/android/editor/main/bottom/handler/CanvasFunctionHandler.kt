/*
 * Offers the canvas ratio as a list whose first row is the original ratio and whose other rows are
 * fixed presets. A pick sets the model's canvas ratio, publishes the value as a change_ratio_event
 * variable on the editor context and records one undo point.
 */
package com.ss.ugc.android.editor.main.bottom.handler

import androidx.fragment.app.FragmentActivity
import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * The canvas ratio of the edit (the root "ratio" entry): a pick of the original ratio or a fixed
 * one, one undo point each.
 */
class CanvasFunctionHandler(activity: FragmentActivity, containerId: Int) :
    BaseFunctionHandler(activity, containerId) {

    override fun isNeedHandle(funcItem: FunctionItem): Boolean = funcItem.type == "ratio"

    override fun onHandleClicked(funcItem: FunctionItem) {
        // Row 0 is the original entry, so preset i sits at row i + 1.
        val names = listOf(activity.getString(R.string.ck_canvas_original)) + RATIOS.map { it.first }
        showFragment(FunctionPanelFragment.list(activity.getString(funcItem.title), names) {
            // Row 3 maps to RATIOS[2], "1:1", giving 1.0; row 0 passes null.
            setRatio(if (it == 0) null else RATIOS[it - 1].second)
        })
    }

    /** Width / height of the canvas; null: the first clip's own. */
    private fun setRatio(ratio: Float?) {
        val editorContext = ContextProvider.get(activity)
        val model = editorContext.getNLEModel()
        // For the original ratio, the resource size of the first clip on the main track is used:
        // 1080x1920 gives 0.5625. If there is no clip, or its width or height is zero, the current
        // canvas ratio is kept.
        val value = ratio ?: model.mainTrack?.sortedSlots?.firstOrNull()?.mainSegment?.resource
            ?.takeIf { it.width > 0 && it.height > 0 }?.let { it.width.toFloat() / it.height }
            ?: model.canvasRatio
        model.canvasRatio = value
        editorContext.setVariable("change_ratio_event", value)
        editorContext.getNLEEditor().commitDone()
    }

    companion object {
        /**
         * Preset labels paired with width divided by height.
         */
        private val RATIOS = listOf(
            "9:16" to 0.5625f, "3:4" to 0.75f, "1:1" to 1.0f, "4:3" to 1.3333334f, "16:9" to 1.7777778f
        )
    }
}
