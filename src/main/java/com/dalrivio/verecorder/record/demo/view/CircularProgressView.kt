package com.dalrivio.verecorder.record.demo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The record button's ring: progress of the recording against maxDuration (ms), with a tick at the
 * end of every recorded segment.
 */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }
    private val oval = RectF()
    private val segmentEnds = ArrayList<Long>()
    private var maxDuration = 0
    private var progress = 0

    fun setMaxDuration(maxDuration: Int) {
        this.maxDuration = maxDuration
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    /** A segment ended at endTime ms of the whole recording. */
    fun addSegment(endTime: Long) {
        segmentEnds.add(endTime)
        progress = endTime.toInt()
        invalidate()
    }

    /** Drops the segment at position; the ring goes back to the end of the one before it. */
    fun removeSegment(position: Int) {
        if (position !in segmentEnds.indices) return
        segmentEnds.removeAt(position)
        progress = segmentEnds.lastOrNull()?.toInt() ?: 0
        invalidate()
    }

    fun cleanSegment() {
        segmentEnds.clear()
        progress = 0
        invalidate()
    }

    private fun sweep(time: Long) = if (maxDuration <= 0) 0f else 360f * time.coerceAtMost(maxDuration.toLong()) / maxDuration

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        oval.set(half, half, width - half, height - half)
        paint.color = Color.parseColor("#fe2c54")
        canvas.drawArc(oval, -90f, sweep(progress.toLong()), false, paint)
        paint.color = Color.WHITE
        for (end in segmentEnds) canvas.drawArc(oval, -90f + sweep(end), 2f, false, paint)
    }
}
