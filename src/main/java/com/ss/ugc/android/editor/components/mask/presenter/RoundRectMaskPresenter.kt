package com.ss.ugc.android.editor.components.mask.presenter

import android.graphics.Canvas
import android.widget.FrameLayout
import com.ss.ugc.android.editor.components.mask.AbstractMaskPresenter
import com.ss.ugc.android.editor.components.mask.IMaskGestureCallback
import com.ss.ugc.android.editor.components.mask.MaskPresenterInfo

/** A rectangle mask: the mask's size, its corners rounded by the corner part of the shorter side. */
class RoundRectMaskPresenter(view: FrameLayout, callback: IMaskGestureCallback) : AbstractMaskPresenter(view, callback) {
    override fun drawMask(canvas: Canvas, width: Float, height: Float, info: MaskPresenterInfo) {
        val radius = info.maskRoundCorner * minOf(width, height) / 2
        canvas.drawRoundRect(-width / 2, -height / 2, width / 2, height / 2, radius, radius, paint)
    }
}
