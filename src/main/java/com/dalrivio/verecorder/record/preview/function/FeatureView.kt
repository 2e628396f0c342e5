package com.dalrivio.verecorder.record.preview.function

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

/**
 * The touch layer over the camera preview: pinching zooms (the listener gets the zoom factor times
 * ten, 10..100), a tap asks whether focusing is allowed right now (an open panel says no and
 * closes instead).
 */
class FeatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface OnZoomListener {
        fun zoom(zoom: Float)
    }

    interface OnFocusEnable {
        fun focusEnable(): Boolean
    }

    private var zoomListener: OnZoomListener? = null
    private var focusEnable: OnFocusEnable? = null
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom = (zoom * detector.scaleFactor).coerceIn(1f, 10f)
            zoomListener?.zoom(zoom * 10)
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = focusEnable?.focusEnable() ?: true
    })

    fun setOnZoomListener(listener: OnZoomListener) {
        zoomListener = listener
    }

    fun setOnFocusEnable(listener: OnFocusEnable) {
        focusEnable = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        return true
    }
}
