package com.ss.ugc.android.editor.core.api.params

import android.graphics.PointF

/**
 * Crop corners in 0..1 frame coordinates.
 */
data class CropParam(
    val leftTop: PointF? = null,
    val rightTop: PointF? = null,
    val leftBottom: PointF? = null,
    val rightBottom: PointF? = null
)
