package com.ss.ugc.android.editor.base.theme

import android.view.View

/**
 * The editor's current looks, read by its views.
 */
object ThemeStore {
    private var globalUIConfig = GlobalUIConfig()

    var trackUIConfig = TrackUIConfig()

    var functionBarViewConfig = FuncBarViewConfig()

    var playIconRes: Int? = null
    var undoIconRes: Int? = null
    var redoIconRes: Int? = null

    fun getGlobalUIConfig(): GlobalUIConfig = globalUIConfig

    /** Gives [view] the common button background, when one is set. */
    fun setCommonBackgroundRes(view: View) {
        if (globalUIConfig.commonBackgroundRes != 0) view.setBackgroundResource(globalUIConfig.commonBackgroundRes)
    }
}
