package com.ss.ugc.android.editor.core.api.params

import android.graphics.PointF
import com.ss.ugc.android.editor.core.handler.IChangeSpeedListener

/**
 * A named speed curve: x is the position in the clip (0..1), y the speed there.
 */
data class ChangeCurveSpeedParam(
    val name: String,
    val curvePoints: List<PointF>,
    val listener: IChangeSpeedListener? = null
)
