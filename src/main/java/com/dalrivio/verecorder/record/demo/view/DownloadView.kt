/*
 * Draws a sticker's download mark from two fields, the state and a clamped progress, and redraws
 * on every change to either.
 */
package com.dalrivio.verecorder.record.demo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

enum class DownloadState { REMOTE, DOWNLOADING, CACHED }

/**
 * A sticker's download mark: a dot while it is only on the server, a ring filling with progress
 * while it downloads, nothing once it is here.
 */
class DownloadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 4f }
    private val oval = RectF()
    private var state = DownloadState.REMOTE
    private var progress = 0f

    fun setState(state: DownloadState) {
        this.state = state
        // Cached hides the view, so onDraw only has to draw the other two states.
        visibility = if (state == DownloadState.CACHED) GONE else VISIBLE
        invalidate()
    }

    /** 0..1 */
    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The radius keeps one stroke width inside the smaller side: a 100x80 view gives 40 - 4 =
        // 36, so the remote dot's radius is 18.
        val r = minOf(width, height) / 2f - paint.strokeWidth
        if (state == DownloadState.REMOTE) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(width / 2f, height / 2f, r / 2, paint)
        } else if (state == DownloadState.DOWNLOADING) {
            paint.style = Paint.Style.STROKE
            oval.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
            // The arc starts at twelve o'clock and runs clockwise: progress 0.25 sweeps 90
            // degrees.
            canvas.drawArc(oval, -90f, 360f * progress, false, paint)
        }
    }
}
