package com.ss.ugc.android.editor.components.base.console

/**
 * A console bar bound to its view.
 */
interface IConsoleBar {
    val viewModel: ConsoleBarViewModel

    /** Shows on the keyframe control whether the selected slot has a keyframe here. */
    fun updateKeyframeIcon()
}
