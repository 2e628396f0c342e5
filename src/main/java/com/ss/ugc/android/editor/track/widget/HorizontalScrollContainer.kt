/*
 * Keeps one timeline scroll x for all its children. It scrolls each child's content to that x
 * rather than moving itself, and FrameScroller children pass the x on to their own listeners. A
 * horizontal drag past the touch slop is intercepted and turned into clamped scroll steps that
 * notify the scroll state listener. A release after a drag reports the final x, and a release with
 * no drag that no child took is a blank click. Multi-touch goes to the scale detector, which keeps
 * the gesture until it ends.
 */
package com.ss.ugc.android.editor.track.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The timeline's scroll host. It does not move itself: a horizontal drag scrolls every child to
 * the same x (FrameScroller children tell their listeners), so x px is x / timelineScale of the
 * timeline's time unit. A pinch goes to the scale detector; a tap nobody takes is a blank click.
 */
class HorizontalScrollContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The JVM setter gets its own name so it does not clash with the explicit
     * setScaleGestureDetector below.
     */
    @set:JvmName("assignScaleGestureDetector")
    var scaleGestureDetector: ScaleGestureDetector? = null

    fun setScaleGestureDetector(detector: ScaleGestureDetector?) {
        scaleGestureDetector = detector
    }

    private var timelineScale = TrackConfig.PX_MS
    private var totalDuration = 0L
    private var scrollStateChangeListener: OnScrollStateChangeListener? = null
    private var blankClickListener: (() -> Unit)? = null

    /** The timeline's scroll position in px. */
    var timelineScrollX = 0
        private set

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false
    private var scaling = false

    /**
     * Right bound of scrolling: duration × scale, rounded; e.g. a duration of 10 000 at scale 0.1
     * gives 1 000 px.
     */
    val maxScrollX: Int get() = (totalDuration * timelineScale).roundToInt()

    fun setTimelineScale(scale: Float) {
        timelineScale = scale
    }

    fun updateTotalDuration(duration: Long) {
        totalDuration = duration
    }

    fun setOnScrollStateChangeListener(listener: OnScrollStateChangeListener?) {
        scrollStateChangeListener = listener
    }

    fun setOnBlankClickListener(listener: () -> Unit) {
        blankClickListener = listener
    }

    /** Scrolls the timeline to x without telling the scroll listeners (a play position update). */
    fun scrollToHorizontally(x: Int) {
        applyScroll(x.coerceIn(0, maxOf(0, maxScrollX)), false)
    }

    fun scrollBy(x: Int, y: Int, invokeChangeListener: Boolean, disablePruneX: Boolean, disablePruneY: Boolean) {
        var target = timelineScrollX + x
        // With disablePruneX set, the caller can scroll past either end.
        if (!disablePruneX) target = target.coerceIn(0, maxOf(0, maxScrollX))
        applyScroll(target, invokeChangeListener)
    }

    fun smoothScrollHorizontallyBy(x: Int, invokeChangeListener: Boolean) {
        scrollBy(x, 0, invokeChangeListener, false, false)
    }

    private fun applyScroll(x: Int, invokeChangeListener: Boolean) {
        // dx is taken against the old shared x, so a scroll to the same x notifies no listener.
        val dx = x - timelineScrollX
        timelineScrollX = x
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is FrameScroller) child.scrollTimeline(x, dx, invokeChangeListener)
            else child.scrollTo(x, child.scrollY)
        }
        if (invokeChangeListener && dx != 0) scrollStateChangeListener?.onScrolling(x, dx)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val detector = scaleGestureDetector
        // Enters scale handling on any multi-touch event while a detector is set, and stays in it
        // while a scale gesture runs.
        if (detector != null && ev.pointerCount > 1 || scaling) {
            if (detector != null) {
                val wasScaling = scaling
                scaling = detector.onTouchEvent(this, ev)
                // On the first scaling event the children get a copied CANCEL, so a trim or drag
                // they had started ends instead of following the pinch.
                if (scaling && !wasScaling) {
                    val cancel = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) scaling = false
                // The event that ends a scale is also kept from the children.
                if (scaling || wasScaling) return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
            }
            // Only horizontal travel beyond the slop is taken as a drag; until then the children
            // keep the touch, so their taps and long presses work.
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) {
                dragging = true
                lastX = ev.x
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                lastX = event.x
                dragging = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(event.x - downX) > touchSlop) dragging = true
                if (dragging) {
                    // Dragging the content right moves the timeline back in time.
                    val dx = (lastX - event.x).roundToInt()
                    scrollBy(dx, 0, true, false, false)
                    // lastX moves by the rounded dx only, so the sub-pixel remainder carries into
                    // the next move.
                    lastX -= dx
                }
            }
            MotionEvent.ACTION_UP -> {
                // The release x after a drag goes to onUpUuid; a release without a drag is the
                // blank click.
                if (dragging) scrollStateChangeListener?.onUpUuid(timelineScrollX) else blankClickListener?.invoke()
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }
}
