/*
 * Turns the raw touch stream of one view into editing callbacks on an OnTouchGestureListener.
 * Taps, long presses and double taps go through a platform gesture detector set up in the
 * constructor, which adds its own checks on the double tap's distance and nearness to the edges.
 * For each event, onTouchEvent works out the focus point, spread and angle of the fingers still
 * down. It resets its baselines whenever the finger count changes, and on each move it reports
 * scale, rotation and translation against those baselines. Every MotionEvent of the view must be
 * passed to onTouchEvent, since the baselines depend on seeing each down and up.
 */
package com.ss.ugc.android.editor.preview.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.GestureDetectorCompat
import kotlin.math.abs

class TouchGestureDetector(private val mContext: Context, private val view: View, private val mListener: OnTouchGestureListener) {
    companion object {
        /**
         * 不旋转
         */
        const val NO_ROTATE = 1f

        /**
         * 不缩放
         */
        const val NO_SCALE = 1f

        /**
         * 最大旋转角度
         */
        const val MAX_ROTATION = 360

        /**
         * 在该范围内，不算旋转有效范围
         */
        const val INVALID_ROTATION_SLOP = 350f
    }

    /**
     * 当前缩放点x坐标
     */
    private var mCurrentFocusX: Float = 0.toFloat()

    /**
     * 当前缩放点y坐标
     */
    private var mCurrentFocusY: Float = 0.toFloat()

    /**
     * 上一次缩放距离
     */
    private var mPreviousSpan: Float = 0.toFloat()

    /**
     * 当前缩放距离
     */
    private var mCurrentSpan: Float = 0.toFloat()

    /**
     * 上一次缩放位置 x
     */
    private var mPreviousFocusX: Float = 0.toFloat()

    /**
     * 上一次缩放位置 y
     */
    private var mPreviousFocusY: Float = 0.toFloat()

    /**
     * 上一次旋转角度 [0,360]
     */
    private var mPreviousRotation: Float = 0.toFloat()

    /**
     * 当前旋转角度 [0,360]
     */
    private var mCurrentRotation: Float = 0.toFloat()

    /**
     * 第一次手指抬起 x 坐标
     * (检测双击第二次点击位置用)
     */
    private var mFirstUpX = 0f

    /**
     * 第一次手指抬起 y 坐标
     * (检测双击第二次点击位置用)
     */
    private var mFirstUpY = 0f

    private val mGestureDetector: GestureDetectorCompat

    init {
        mGestureDetector = GestureDetectorCompat(mContext, object :GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }

            // The position stored here is the reference that isConsideredDoubleTap2 measures the
            // second tap against.
            override fun onSingleTapUp(event: MotionEvent?): Boolean {
                // 记录第一次单击位置，(检测双击第二次点击位置用)
                event?.run {
                    mFirstUpX = event.x
                    mFirstUpY = event.y
                }
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
                e?.run {
                    mListener.onLongPress(e)
                }
            }
        })
        mGestureDetector.setOnDoubleTapListener(object :GestureDetector.OnDoubleTapListener {
            // Holds the squared slop so it can be compared with a squared distance without taking
            // a root.
            private val doubleTapSlop = (ViewConfiguration.get(mContext).scaledDoubleTapSlop
                    * ViewConfiguration.get(mContext).scaledDoubleTapSlop).toFloat()
            override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
                return event?.run {
                    mListener.onSingleTapConfirmed(event)
                } ?: false
            }

            // Only the second finger-up of a double tap is acted on; onDoubleTap returns false, so
            // the second tap's down is not handled.
            override fun onDoubleTapEvent(event: MotionEvent?): Boolean {
                // 手指抬起时进行处理
                if (event?.action == MotionEvent.ACTION_UP) {
                    // 获取view宽、高
                    val width = view.measuredWidth
                    val height = view.measuredHeight
                    // 偏移容差
                    val dx = width / 10
                    val dy = height / 10
                    // 非有效双击区域，不响应手势
                    if (!isConsideredDoubleTap2(event)) {
                        return false
                    }
                    // The distance check runs first, and a tap that passes it is still dropped if
                    // it lands in the outer tenth of the view on any side.
                    if (isConsideredEdge(event, width, height, dx, dy)) return false
                    return mListener.onDoubleClick(event)
                }
                return false
            }

            override fun onDoubleTap(event: MotionEvent?): Boolean {
                return false
            }

            private fun isConsideredEdge(event: MotionEvent, width: Int, height: Int, dx: Int, dy: Int): Boolean {
                // 双击过于靠近边沿， 视为无效
                if (event.x < dx || width - event.x < dx) {
                    return true
                }
                if (event.y < dy || height - event.y < dy) {
                    return true
                }
                return false
            }

            private fun isConsideredDoubleTap2(secondUp: MotionEvent): Boolean {
                val deltaX = secondUp.x - mFirstUpX
                val deltaY = secondUp.y - mFirstUpY
                // Example: a slop of 8 gives a limit of 64, so a second tap 6 px right and 5 px
                // down (36 + 25 = 61) counts, but 6 and 6 (72) does not.
                return deltaX * deltaX + deltaY * deltaY < doubleTapSlop
            }
        })
    }

    /**
     * Returns true for every event, so the view keeps receiving the rest of the gesture.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val actionMasked = event.actionMasked
        val pointCount = event.pointerCount

        val skipIndex = -1
        var divisor = 0
        var sumRawX = 0f
        var sumRawY = 0f
        when (actionMasked) {

            MotionEvent.ACTION_DOWN -> {
                mListener.onDown(event)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                mListener.onPointerDown()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                mListener.onPointerUp()
            }

            MotionEvent.ACTION_UP -> {
                mListener.onUp(event)
            }
        }
        // The tap and long-press detector only sees the first down, each added finger (which
        // cancels a pending tap or long press) and single-finger events.
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN ||
                event.pointerCount <= 1) {
            mGestureDetector.onTouchEvent(event)
        }
        // Returning here on UP and CANCEL means the averaging below never runs with no finger left
        // to count.
        if (MotionEvent.ACTION_UP == actionMasked || MotionEvent.ACTION_CANCEL == actionMasked) {
            return true
        }

        val pointerUp = actionMasked == MotionEvent.ACTION_POINTER_UP
        // 手指数量变化时重置基准值
        val configChanged = actionMasked == MotionEvent.ACTION_DOWN || pointerUp ||
                actionMasked == MotionEvent.ACTION_POINTER_DOWN
        // On ACTION_POINTER_UP the lifting finger is still in the event, so its index is skipped
        // and the divisor lowered; for other actions skipIndex stays -1 and every pointer counts.
        val skipIndex2 = if (pointerUp) event.actionIndex else skipIndex
        divisor = if (pointerUp) pointCount - 1 else pointCount
        sumRawX = 0f
        sumRawY = 0f
        for (i in 0 until pointCount) {
            if (skipIndex2 != i) {
                sumRawX += event.getX(i)
                sumRawY += event.getY(i)
            }
        }
        // The focus is the mean position of the counted fingers, e.g. fingers at (0,0) and
        // (100,40) give (50,20).
        val touchX = sumRawX / divisor
        val touchY = sumRawY / divisor

        sumRawX = 0f
        sumRawY = 0f
        for (i in 0 until pointCount) {

            if (skipIndex2 == i) {
                continue
            }
            sumRawX += Math.abs(event.getX(i) - touchX)
            sumRawY += Math.abs(event.getY(i) - touchY)
        }
        // The spread is twice the mean absolute deviation on each axis, combined with hypot;
        // fingers at (0,0) and (100,0) give hypot(100, 0) = 100, and a single finger always gives
        // 0.
        val dev = sumRawX / divisor * 2
        val devY = sumRawY / divisor * 2
        val spanX = Math.hypot(dev.toDouble(), devY.toDouble()).toFloat()
        var curRotation = 0f
        // Both loops break after their first pass, so only the first two counted pointers set the
        // angle, and a single finger leaves it at 0.
        for (i in 0 until pointCount) {
            if (skipIndex2 == i) {
                continue
            }
            for (j in i + 1 until pointCount) {

                if (skipIndex2 == j) {
                    continue
                }
                val x = event.getX(i) - event.getX(j)
                val y = event.getY(i) - event.getY(j)
                val rotation = Math.atan2(y.toDouble(), x.toDouble())
                // The atan2 angle is mapped into [0,360): fingers at (100,100) and (0,0) give 45
                // degrees, and in the reverse order -135 becomes 225.
                curRotation += ((Math.toDegrees(rotation) + 360) % 360).toFloat()
                break
            }
            break
        }
        // Setting current and previous to the same values makes the first move after a finger
        // change start from zero deltas, so adding or lifting a finger does not make the focus or
        // angle jump.
        if (configChanged) {
            mCurrentSpan = spanX
            mPreviousSpan = spanX
            mCurrentRotation = curRotation
            mPreviousRotation = curRotation
            mCurrentFocusX = touchX
            mCurrentFocusY = touchY
            mPreviousFocusX = touchX
            mPreviousFocusY = touchY

        }
        if (actionMasked == MotionEvent.ACTION_DOWN) {

            mCurrentFocusX = touchX
            mPreviousFocusX = touchX
            mCurrentFocusY = touchY
            mPreviousFocusY = touchY
        }
        if(actionMasked == MotionEvent.ACTION_MOVE){

            mCurrentFocusX = touchX
            mCurrentFocusY = touchY
            mCurrentSpan = spanX
            mCurrentRotation = curRotation

            // Any ratio other than exactly 1 is reported, e.g. a spread of 120 against 100 sends
            // 1.2 and makes 120 the new baseline.
            if(getScale() != NO_SCALE){
                mListener.onScale(getScale())
                mPreviousSpan = mCurrentSpan
            }
            // 旋转角度差超过阈值时不回调旋转，只更新基准角度
            if (abs(getRotation()) >= INVALID_ROTATION_SLOP) {
                mPreviousRotation = mCurrentRotation
            } else if (abs(getRotation()) >= NO_ROTATE) {
                mListener.onRotation(getRotation())
                mPreviousRotation = mCurrentRotation
            }
            // The same limit of 1 applies to the focus shift, and the previous focus moves only
            // when onMove fires, so sub-pixel moves add up until they reach it.
            if (abs(getMoveX()) >= NO_ROTATE || abs(getMoveY()) >= NO_ROTATE){
                mListener.onMove(pointCount, getMoveX(), getMoveY())
                mPreviousFocusX = mCurrentFocusX
                mPreviousFocusY = mCurrentFocusY
            }

        }
        return true
    }

    private fun getMoveX(): Float {
        return mCurrentFocusX - mPreviousFocusX
    }

    private fun getMoveY(): Float {
        return mCurrentFocusY - mPreviousFocusY
    }

    /**
     * 获取角度
     */
    private fun getRotation(): Float {
        // The difference is truncated toward zero, so 1.8 degrees counts as 1 and 0.9 as 0, which
        // is below NO_ROTATE and is not reported.
        return (mCurrentRotation - mPreviousRotation).toInt().toFloat()
    }

    /**
     * 获取缩放系数
     */
    private fun getScale(): Float {
        // A zero previous spread, as with one finger down, yields NO_SCALE instead of dividing by
        // zero.
        return if (mPreviousSpan > 0) mCurrentSpan / mPreviousSpan else NO_SCALE
    }
}
