/*
 * draw gets the visible window (scroll offset, width) and the scale in px per ms; it picks a step,
 * then walks marks from the first step multiple at or left of the window to the last time inside
 * it.
 */
package com.ss.ugc.android.editor.main

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.ss.ugc.android.editor.track.utils.SizeUtil
import com.ss.ugc.android.editor.track.widget.TrackTimeLinePainter
import kotlin.math.ceil
import kotlin.math.floor

/**
 * The editor's time ruler: a "mm:ss" label at each whole mark and a dot half way, the mark step
 * growing (1, 2, 5, 10… s) so labels stay apart at small scales.
 */
class CKTrackTimeLinePaint : TrackTimeLinePainter {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#99FFFFFF")
        textSize = SizeUtil.dp2px(9f).toFloat()
        textAlign = Paint.Align.CENTER
    }
    private val minLabelGap = SizeUtil.dp2px(60f)

    override fun draw(canvas: Canvas, scrollX: Int, width: Int, height: Int, pxPerMs: Float, paddingHorizontal: Int) {
        if (pxPerMs <= 0f) return
        // The smallest step whose width reaches the gap wins: if 60 dp were 180 px at 0.05 px/ms,
        // 1000 ms gives 50 px, 2000 gives 100 and 5000 gives 250, so marks are 5 s apart; at
        // scales where none fits, the 5-minute step is used.
        val stepMs = STEPS_MS.firstOrNull { it * pxPerMs >= minLabelGap } ?: STEPS_MS.last()
        // Rounding down to a step multiple keeps labels on fixed times while scrolling; the clamp
        // starts them at 0.
        val firstMs = maxOf(0f, floor((scrollX - paddingHorizontal) / pxPerMs / stepMs) * stepMs).toLong()
        val lastMs = ceil((scrollX + width - paddingHorizontal) / pxPerMs).toLong()
        val y = height / 2f + textPaint.textSize / 3
        var t = firstMs
        while (t <= lastMs) {
            val x = paddingHorizontal + t * pxPerMs
            canvas.drawText(label(t), x, y, textPaint)
            canvas.drawCircle(x + stepMs / 2 * pxPerMs, height / 2f, DOT_RADIUS, textPaint)
            t += stepMs
        }
    }

    private fun label(ms: Long): String {
        val seconds = ms / 1000
        // Minutes are not wrapped at an hour: 3,725,000 ms gives 62:05.
        return "%02d:%02d".format(seconds / 60, seconds % 60)
    }

    companion object {
        private val STEPS_MS = longArrayOf(1000, 2000, 5000, 10_000, 30_000, 60_000, 300_000)
        private const val DOT_RADIUS = 2f
    }
}
