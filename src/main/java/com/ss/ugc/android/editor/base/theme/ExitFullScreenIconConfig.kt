/*
 * Exit-full-screen icon settings: drawable id, position and bias, with the icon disabled and its
 * position None by default.
 */
package com.ss.ugc.android.editor.base.theme

data class ExitFullScreenIconConfig(
    var exitFullScreenIconDrawableRes: Int = 0,
    val position: ExitFullScreenIConPosition = ExitFullScreenIConPosition.None,
    val enable: Boolean = false,
    var bias: Int = DEFAULT_BIAS
)
