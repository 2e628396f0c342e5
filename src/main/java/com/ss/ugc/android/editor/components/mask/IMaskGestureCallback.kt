package com.ss.ugc.android.editor.components.mask

import android.graphics.PointF

/**
 * What a mask presenter reports while the user drags, pinches or turns the mask.
 */
interface IMaskGestureCallback {
    /** The mask centre moved by [maskCenter] (in the mask's own units: ±1 is half the clip). */
    fun onMaskMove(maskCenter: PointF)

    /** The mask's new size, relative to the clip's. */
    fun onSizeChange(width: Float, height: Float)

    /** The mask's new angle, in degrees. */
    fun onRotationChange(degrees: Float)

    fun onRoundCornerChange(corner: Float)
}
