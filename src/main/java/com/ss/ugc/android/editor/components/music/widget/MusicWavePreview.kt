/*
 * Draws wave levels as bars spread evenly across the view's width and centred on its middle line.
 * Each bar reaches up and down from that line by its level times half the view's height.
 */
package com.ss.ugc.android.editor.components.music.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws a music's wave: one bar per [SAMPLE] ms, its height the point's level (0..1).
 */
class MusicWavePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFE2C55.toInt() }
    private var wave: FloatArray = FloatArray(0)

    fun setWaveData(data: FloatArray?) {
        wave = data ?: FloatArray(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (wave.isEmpty() || width == 0) return
        // A 300 px width with 100 points gives a step of 3; each bar is max(1, 1.8) = 1.8 px wide,
        // leaving a gap before the next.
        val step = width.toFloat() / wave.size
        val mid = height / 2f
        wave.forEachIndexed { i, level ->
            val half = level.coerceIn(0f, 1f) * mid
            canvas.drawRect(i * step, mid - half, i * step + maxOf(1f, step * 0.6f), mid + half, paint)
        }
    }

    companion object {
        /** Milliseconds per wave point. */
        const val SAMPLE = 100
    }
}
