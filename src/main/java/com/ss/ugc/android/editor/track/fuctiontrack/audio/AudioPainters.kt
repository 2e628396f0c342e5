package com.ss.ugc.android.editor.track.fuctiontrack.audio

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.View
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.fuctiontrack.extension.ITrackSlotLabelPainter
import com.ss.ugc.android.editor.track.utils.SizeUtil

/** Background of a music slot. */
val MUSIC_TRACK_BG_COLOR = Color.parseColor("#3D2C5A")

object AudioItemHolder {
    val TEXT_SIZE = SizeUtil.dp2px(10f).toFloat()

    enum class Type {
        MUSIC,
        RECORD,
        SOUND_EFFECT
    }
}

/**
 * Draws an audio slot's beats and wave. Times are µs of the source; scale is px per µs of the
 * timeline. setStartOffset gives the px of source cut away at the start and the playback speed.
 */
interface IAudioDecoratePainter {
    fun setStartOffset(start: Float, speed: Float)
    fun drawBeats(canvas: Canvas, rect: RectF, beats: Set<Long>, scale: Float, color: Int)
    fun drawWave(canvas: Canvas, rect: RectF, wavePoints: List<Pair<Long, Float>>, scale: Float, color: Int)
}

/** Beats as dots on the bottom line, the wave as vertical bars around the middle. */
class AudioSoulPainter : IAudioDecoratePainter {
    private var start = 0f
    private var speed = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barWidth = SizeUtil.dp2px(1f).toFloat()

    fun xOf(sourceTime: Long, scale: Float): Float = sourceTime * scale / speed - start / speed

    override fun setStartOffset(start: Float, speed: Float) {
        this.start = start
        this.speed = if (speed > 0f) speed else 1f
    }

    override fun drawBeats(canvas: Canvas, rect: RectF, beats: Set<Long>, scale: Float, color: Int) {
        paint.color = color
        val radius = rect.height() / 2
        beats.forEach { beat ->
            val x = xOf(beat, scale)
            if (x >= rect.left && x <= rect.right) canvas.drawCircle(x, rect.centerY(), radius, paint)
        }
    }

    override fun drawWave(canvas: Canvas, rect: RectF, wavePoints: List<Pair<Long, Float>>, scale: Float, color: Int) {
        paint.color = color
        val mid = rect.centerY()
        val half = rect.height() / 2
        var lastX = Float.NEGATIVE_INFINITY
        wavePoints.forEach { (time, value) ->
            val x = xOf(time, scale)
            if (x < rect.left || x > rect.right || x - lastX < barWidth * 2) return@forEach
            lastX = x
            val h = half * value.coerceIn(0f, 1f)
            canvas.drawRect(x, mid - h, x + barWidth, mid + h, paint)
        }
    }
}

/** The audio slot's name (and filter) at its top left, kept in view as the slot scrolls past. */
class BaseAudioLabelPainterV2(private val view: AudioItemViewV2) : ITrackSlotLabelPainter {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = AudioItemHolder.TEXT_SIZE
    }

    override fun onDraw(view: View, slot: NLETrackSlot, canvas: Canvas, scrollX: Int) {
        val text = this.view.text
        if (text.isEmpty()) return
        val hidden = (scrollX - view.left).coerceAtLeast(0)
        canvas.drawText(text, (view.paddingLeft + hidden).toFloat(), view.paddingTop + paint.textSize, paint)
    }
}
