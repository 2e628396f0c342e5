/*
 * Feeds synthetic MotionEvents directly into TouchGestureDetector and records the move and scale
 * callbacks of the listener.
 */
package com.ss.ugc.android.editor.preview.gesture

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TouchGestureEditorTest {

    @Test
    fun oneFingerDragIsReportedAsAMoveWithoutScaling() {
        val moves = mutableListOf<Triple<Int, Float, Float>>()
        val scales = mutableListOf<Float>()
        val context = RuntimeEnvironment.getApplication()
        val detector = TouchGestureDetector(context, View(context), object : OnTouchGestureListener {
            override fun onMove(pointCount: Int, moveX: Float, moveY: Float) {
                moves += Triple(pointCount, moveX, moveY)
            }

            override fun onScale(scaleFactor: Float) {
                scales += scaleFactor
            }
        })

        // Down at (100, 100), then a move to (130, 110) 16 ms later. The move is reported as the
        // change from the last point, 30 and 10, with a pointer count of 1.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        detector.onTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_MOVE, 130f, 110f, 0))

        assertEquals(listOf(Triple(1, 30f, 10f)), moves)
        // A single pointer must never trigger onScale.
        assertTrue(scales.isEmpty())
    }
}
