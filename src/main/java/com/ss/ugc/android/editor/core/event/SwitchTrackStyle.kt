package com.ss.ugc.android.editor.core.event

/**
 * Shows the selected slot in track style [style] (null: back to the style before); with
 * shouldRecordStyle the current style is kept to go back to.
 */
data class SwitchTrackStyle(val style: Int?, val shouldRecordStyle: Boolean = false)
