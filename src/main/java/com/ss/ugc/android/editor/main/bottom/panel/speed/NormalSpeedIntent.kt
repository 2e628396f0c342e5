/*
 * Actions the speed panel sends to its view model's dispatch.
 */
package com.ss.ugc.android.editor.main.bottom.panel.speed

sealed class NormalSpeedIntent {
    data class SpeedSelected(val speed: Float) : NormalSpeedIntent()
    object ToneIconClicked : NormalSpeedIntent()
}
