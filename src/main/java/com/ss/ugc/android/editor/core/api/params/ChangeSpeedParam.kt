package com.ss.ugc.android.editor.core.api.params

import com.ss.ugc.android.editor.core.handler.IChangeSpeedListener

/**
 * A constant speed change; a null speed or tone keeps the slot's own. With keepPlay the slot is
 * left as it is (only the curve is cleared and the listener told).
 */
data class ChangeSpeedParam(
    val speed: Float? = null,
    val changeTone: Boolean? = null,
    val keepPlay: Boolean = false,
    val listener: IChangeSpeedListener? = null
)
