package com.ss.ugc.android.editor.components.mask

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.widget.FrameLayout

/**
 * Draws a mask's outline over the preview and turns the gestures on it into mask changes: a
 * move shifts its centre, a pinch scales it, a turn rotates it; each change goes to [callback].
 * Subclasses draw their shape around the origin, in the mask's own axes.
 */
abstract class AbstractMaskPresenter(
    protected val view: FrameLayout,
    private val callback: IMaskGestureCallback
) {
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    protected var maskInfo: MaskPresenterInfo? = null
        private set

    fun setMaskPaintColor(color: Int) {
        paint.color = color
    }

    fun setMaskPaintStroke(stroke: Float) {
        paint.strokeWidth = stroke
    }

    fun updateMaskInfo(info: MaskPresenterInfo?) {
        maskInfo = info
        view.invalidate()
    }

    open fun onMoveBegin(x: Float, y: Float) {}

    open fun onRotateBegin() {}

    open fun onScaleBegin() {}

    /** A move by [x], [y] parts of the clip's width and height (y up). */
    fun onMove(x: Float, y: Float) {
        val info = maskInfo ?: return
        update(info.copy(maskCenterX = info.maskCenterX + 2 * x, maskCenterY = info.maskCenterY + 2 * y))
        callback.onMaskMove(PointF(2 * x, 2 * y))
    }

    fun onScale(deltaScale: Float) {
        val info = maskInfo ?: return
        update(info.copy(maskWidth = info.maskWidth * deltaScale, maskHeight = info.maskHeight * deltaScale))
        callback.onSizeChange(maskInfo!!.maskWidth, maskInfo!!.maskHeight)
    }

    fun onRotation(deltaDegrees: Float) {
        val info = maskInfo ?: return
        update(info.copy(maskRotate = info.maskRotate + deltaDegrees))
        callback.onRotationChange(maskInfo!!.maskRotate)
    }

    open fun onUp() {}

    /** Keeps [info] with its centre point worked out again from its ±1 centre, and redraws. */
    private fun update(info: MaskPresenterInfo) {
        val point = floatArrayOf(info.maskCenterX * info.videoWidth / 2f, info.maskCenterY * info.videoHeight / 2f)
        Matrix().apply { setRotate(-info.videoRotate.toFloat()) }.mapPoints(point)
        updateMaskInfo(
            info.copy(maskCenterPointX = info.videoCenterX + point[0], maskCenterPointY = -info.videoCenterY - point[1])
        )
    }

    fun dispatchDraw(canvas: Canvas) {
        val info = maskInfo ?: return
        canvas.save()
        canvas.translate(info.maskCenterPointX, info.maskCenterPointY)
        canvas.rotate(-(info.videoRotate + info.maskRotate))
        drawMask(canvas, info.maskWidth * info.videoWidth, info.maskHeight * info.videoHeight, info)
        canvas.restore()
    }

    /** Draws the shape, [width] by [height] preview pixels, centred on the origin. */
    protected abstract fun drawMask(canvas: Canvas, width: Float, height: Float, info: MaskPresenterInfo)
}
