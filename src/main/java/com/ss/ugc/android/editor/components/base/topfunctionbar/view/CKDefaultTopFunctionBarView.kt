package com.ss.ugc.android.editor.components.base.topfunctionbar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarEvent

/**
 * The editor's top bar: a row (defaultIconTopBar) that TopFunctionBarController fills with close,
 * play position, resolution and save.
 */
class CKDefaultTopFunctionBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val defaultIconTopBar = RelativeLayout(context)

    val resolutionViewId: Int = R.id.topBarResolutionLayoutId

    init {
        id = R.id.topBarViewId
        addView(defaultIconTopBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows the default row, or hides it (while another page, e.g. the template setting, holds the bar). */
    fun switchIconTopBar(switchDefault: Boolean) {
        defaultIconTopBar.visibility = if (switchDefault) View.VISIBLE else View.GONE
    }

    /** The resolution chip's arrow points up while its popup is shown. */
    fun onResolutionViewStateChanged(event: TopFunctionBarEvent) {
        findViewById<ImageView>(R.id.topBarResolutionIconViewId)?.rotation =
            if (event == TopFunctionBarEvent.ENABLE_RESOLUTION) 180f else 0f
    }

    fun changeResolutionValue(view: View, value: String) {
        (view as? TextView)?.text = value
    }
}
