/*
 * Draws the line mask as one horizontal segment through the canvas origin, using the paint the
 * base presenter provides.
 */
package com.ss.ugc.android.editor.components.mask.presenter

import android.graphics.Canvas
import android.widget.FrameLayout
import com.ss.ugc.android.editor.components.mask.AbstractMaskPresenter
import com.ss.ugc.android.editor.components.mask.IMaskGestureCallback
import com.ss.ugc.android.editor.components.mask.MaskPresenterInfo

/** A line mask: one line through the centre, across the clip. */
class LineMaskPresenter(view: FrameLayout, callback: IMaskGestureCallback) : AbstractMaskPresenter(view, callback) {
    override fun drawMask(canvas: Canvas, width: Float, height: Float, info: MaskPresenterInfo) {
        // The half-length is the clip's longer side and ignores the mask size, so a 1080 × 1920
        // clip gives a segment from -1920 to 1920, longer than the clip's diagonal.
        val half = maxOf(info.videoWidth, info.videoHeight)
        canvas.drawLine(-half, 0f, half, 0f, paint)
    }
}
