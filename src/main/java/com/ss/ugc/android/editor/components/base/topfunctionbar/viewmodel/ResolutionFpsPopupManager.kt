/*
 * Keeps the export resolution and frame rate chosen in the top bar and builds the popup that
 * changes them. show draws one row of labels per setting from the two label maps, with the current
 * value highlighted; tapping a label stores the matching value and closes the popup. Only a
 * resolution pick is passed back to the caller.
 */
package com.ss.ugc.android.editor.components.base.topfunctionbar.viewmodel

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ss.ugc.android.editor.base.controller.FPS
import com.ss.ugc.android.editor.base.controller.RESOLUTION
import com.volcengine.ckbase.utils.SizeUtil

/**
 * The export resolution and frame rate picked in the top bar, and the popup that picks them.
 */
class ResolutionFpsPopupManager {
    /**
     * Both start at 720p and 30 fps and only ever change to keys of the label maps, so getValue in
     * show always finds their labels.
     */
    var resolution: RESOLUTION = RESOLUTION.VAL_720P
        private set
    var fps: FPS = FPS.VAL_30
        private set
    private var popupWindow: PopupWindow? = null

    fun changeDefaultResolution(value: String) {
        // Reverse lookup by label, e.g. "1080p" gives VAL_1080P; an unknown label leaves the value
        // as it was.
        RESOLUTION_LABELS.entries.firstOrNull { it.value == value }?.let { resolution = it.key }
    }

    fun changeDefaultFps(value: String) {
        FPS_LABELS.entries.firstOrNull { it.value == value }?.let { fps = it.key }
    }

    val isShowing: Boolean get() = popupWindow?.isShowing == true

    /** Shows the choices under [anchor]; a picked resolution goes to [onResolution], the popup closes on [onDismiss]. */
    fun show(anchor: View, onResolution: (String) -> Unit, onDismiss: () -> Unit) {
        // Closes any popup already open, which also runs that popup's dismiss callback, before the
        // new one is built.
        dismiss()
        val context = anchor.context
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#E6252525"))
        }
        fun row(labels: Collection<String>, current: String, pick: (String) -> Unit) {
            val line = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            labels.forEach { label ->
                line.addView(TextView(context).apply {
                    text = label
                    gravity = Gravity.CENTER
                    setTextColor(if (label == current) Color.parseColor("#FFFE2C55") else Color.WHITE)
                    setPadding(SizeUtil.dp2px(12f), SizeUtil.dp2px(10f), SizeUtil.dp2px(12f), SizeUtil.dp2px(10f))
                    // The pick runs before the popup closes, so the new value is already stored
                    // when onDismiss fires.
                    setOnClickListener { pick(label); dismiss() }
                })
            }
            content.addView(line)
        }
        row(RESOLUTION_LABELS.values, RESOLUTION_LABELS.getValue(resolution)) {
            changeDefaultResolution(it)
            onResolution(it)
        }
        row(FPS_LABELS.values, FPS_LABELS.getValue(fps)) { changeDefaultFps(it) }
        // Focusable and outside-touchable, so a tap outside the popup closes it and triggers
        // onDismiss.
        popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            setOnDismissListener { onDismiss() }
            showAsDropDown(anchor)
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
        // Cleared so that isShowing reads false afterwards.
        popupWindow = null
    }

    companion object {
        val RESOLUTION_LABELS = linkedMapOf(
            RESOLUTION.VAL_540P to "540p", RESOLUTION.VAL_720P to "720p",
            RESOLUTION.VAL_1080P to "1080p", RESOLUTION.VAL_4K to "4K"
        )
        val FPS_LABELS = linkedMapOf(FPS.VAL_25 to "25", FPS.VAL_30 to "30", FPS.VAL_50 to "50", FPS.VAL_60 to "60")
    }
}
