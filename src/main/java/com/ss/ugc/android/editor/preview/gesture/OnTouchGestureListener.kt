package com.ss.ugc.android.editor.preview.gesture

import android.view.MotionEvent

/**
 * Gestures TouchGestureDetector reports on the preview: taps, presses and the change of scale,
 * rotation (degrees) and focus (px) since the last report.
 */
interface OnTouchGestureListener {
    fun onDown(event: MotionEvent) {}

    fun onUp(event: MotionEvent) {}

    fun onPointerDown() {}

    fun onPointerUp() {}

    fun onLongPress(event: MotionEvent) {}

    fun onSingleTapConfirmed(event: MotionEvent): Boolean = false

    fun onDoubleClick(event: MotionEvent): Boolean = false

    fun onScale(scaleFactor: Float) {}

    fun onRotation(degrees: Float) {}

    fun onMove(pointCount: Int, moveX: Float, moveY: Float) {}
}
