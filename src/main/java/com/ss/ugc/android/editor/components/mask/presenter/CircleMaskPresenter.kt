/*
 * Draws the circle mask as an ellipse that fills a width × height box centred on the canvas
 * origin, using the paint the base presenter provides.
 */
package com.ss.ugc.android.editor.components.mask.presenter

import android.graphics.Canvas
import android.widget.FrameLayout
import com.ss.ugc.android.editor.components.mask.AbstractMaskPresenter
import com.ss.ugc.android.editor.components.mask.IMaskGestureCallback
import com.ss.ugc.android.editor.components.mask.MaskPresenterInfo

/** A circle mask: the ellipse in the mask's size. */
class CircleMaskPresenter(view: FrameLayout, callback: IMaskGestureCallback) : AbstractMaskPresenter(view, callback) {
    override fun drawMask(canvas: Canvas, width: Float, height: Float, info: MaskPresenterInfo) {
        // Equal sides give a circle; a 200 × 100 mask gives an ellipse from (-100, -50) to (100,
        // 50).
        canvas.drawOval(-width / 2, -height / 2, width / 2, height / 2, paint)
    }
}
