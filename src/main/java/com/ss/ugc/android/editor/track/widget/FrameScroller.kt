package com.ss.ugc.android.editor.track.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Holds the main track and scrolls it with the timeline. Its child is measured at its full
 * timeline width. A user scroll goes to the scroll change listener (new x, dx), a scroll set by the
 * program to the must-update listener.
 */
class FrameScroller @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var scrollChangeListener: ((Int, Int) -> Unit)? = null
    private var mustUpdateScrollXListener: ((Int) -> Unit)? = null

    fun setScrollChangeListener(listener: (newScrollX: Int, dx: Int) -> Unit) {
        scrollChangeListener = listener
    }

    fun setMustUpdateScrollXListener(listener: (scrollX: Int) -> Unit) {
        mustUpdateScrollXListener = listener
    }

    internal fun scrollTimeline(x: Int, dx: Int, invokeChangeListener: Boolean) {
        scrollTo(x, scrollY)
        if (invokeChangeListener) {
            if (dx != 0) scrollChangeListener?.invoke(x, dx)
        } else {
            mustUpdateScrollXListener?.invoke(x)
        }
    }

    override fun measureChildWithMargins(
        child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int
    ) {
        val lp = child.layoutParams as MarginLayoutParams
        val heightSpec = getChildMeasureSpec(
            parentHeightMeasureSpec, paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + heightUsed, lp.height
        )
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec)
    }
}
