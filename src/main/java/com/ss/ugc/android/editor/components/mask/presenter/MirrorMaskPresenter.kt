/*
 * Draws the mirror mask as two horizontal segments, one above and one below the canvas origin,
 * using the paint the base presenter provides.
 */
package com.ss.ugc.android.editor.components.mask.presenter

import android.graphics.Canvas
import android.widget.FrameLayout
import com.ss.ugc.android.editor.components.mask.AbstractMaskPresenter
import com.ss.ugc.android.editor.components.mask.IMaskGestureCallback
import com.ss.ugc.android.editor.components.mask.MaskPresenterInfo

/** A mirror mask: a band between two parallel lines, the mask's height apart. */
class MirrorMaskPresenter(view: FrameLayout, callback: IMaskGestureCallback) : AbstractMaskPresenter(view, callback) {
    override fun drawMask(canvas: Canvas, width: Float, height: Float, info: MaskPresenterInfo) {
        // The half-length comes from the clip's longer side, not the mask width, so the lines
        // reach well past the clip.
        val half = maxOf(info.videoWidth, info.videoHeight)
        // A mask height of 300 puts the lines at y = -150 and y = 150.
        canvas.drawLine(-half, -height / 2, half, -height / 2, paint)
        canvas.drawLine(-half, height / 2, half, height / 2, paint)
    }
}
