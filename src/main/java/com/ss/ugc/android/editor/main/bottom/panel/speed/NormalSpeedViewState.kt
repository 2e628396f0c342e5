/*
 * Snapshot of the speed panel: tone flag, speed and neeDone.
 */
package com.ss.ugc.android.editor.main.bottom.panel.speed

data class NormalSpeedViewState(
    val keepTone: Boolean,
    val currentSpeed: Float,
    val neeDone: Boolean
)
