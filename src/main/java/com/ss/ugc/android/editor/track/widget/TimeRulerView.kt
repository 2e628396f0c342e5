package com.ss.ugc.android.editor.track.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup

/** Draws the time marks of the timeline above the tracks. */
interface TrackTimeLinePainter {
    /**
     * Draws the marks of the visible part: x px of the content shows time
     * (x - paddingHorizontal) / pxPerMs ms; the view scrolls by [scrollX].
     */
    fun draw(canvas: Canvas, scrollX: Int, width: Int, height: Int, pxPerMs: Float, paddingHorizontal: Int)
}

/** The time ruler; scrolls with the timeline and leaves the drawing to its painter. */
class TimeRulerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var painter: TrackTimeLinePainter? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        painter?.draw(canvas, scrollX, width, height, TrackConfig.PX_MS, TrackGroup.paddingHorizontal)
    }
}
