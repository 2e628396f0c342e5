/*
 * Draws the slot given to setData as a horizontal bar whose length is its timeline duration times
 * TrackConfig.PX_US, with a dot for each beat inside the slot's source range. setData, setBeatData
 * and setSelectBeat only store their value and redraw, and nothing is drawn until setData has
 * supplied a slot. Horizontal scroll changes of this view go to the listener, new offset first.
 */
package com.ss.ugc.android.editor.main.bottom.panel.audio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.extension.getSourceTimeRange
import com.ss.ugc.android.editor.track.extension.getTargetTimeRange
import com.ss.ugc.android.editor.track.widget.TrackConfig

/**
 * The beats strip of the beats panel: the selected audio slot as a bar with a dot per beat (the
 * selected one larger), drawn at the panel's timeline scale; it scrolls with its container and
 * tells the listener its scroll.
 */
class AudioBeatScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val barPaint = Paint().apply { color = 0xFF2B7A78.toInt() }
    private val beatPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFD54F.toInt() }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFE2C55.toInt() }
    private var slot: NLETrackSlot? = null
    /**
     * Beat times are in the same units as the slot's source time range, because onDraw compares
     * them with that range's start and end.
     */
    private var beats: List<Long> = emptyList()
    /**
     * Matched by equality, so null or a time not in beats highlights nothing.
     */
    private var selected: Long? = null
    private var scrollChangeListener: ((Int, Int) -> Unit)? = null

    fun setScrollChangeListener(listener: (scrollX: Int, oldScrollX: Int) -> Unit) {
        scrollChangeListener = listener
    }

    fun setData(slot: NLETrackSlot) {
        this.slot = slot
        // Beats and selection are kept, so a new slot is drawn with the old beats until
        // setBeatData replaces them.
        requestLayout()
        invalidate()
    }

    fun setBeatData(beats: List<Long>) {
        this.beats = beats
        invalidate()
    }

    fun setSelectBeat(beat: Long?) {
        selected = beat
        invalidate()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangeListener?.invoke(l, oldl)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = slot ?: return
        val pxPerUs = TrackConfig.PX_US
        val start = paddingLeft.toFloat()
        // For example, a target duration of 2 000 000 at a scale of 0.0001 px per unit gives a 200
        // px bar.
        val width = slot.getTargetTimeRange().duration * pxPerUs
        val mid = height / 2f
        // The bar fills the middle half of the height, from height/4 to 3·height/4.
        canvas.drawRect(start, mid - height / 4f, start + width, mid + height / 4f, barPaint)
        val source = slot.getSourceTimeRange()
        beats.forEach { beat ->
            if (beat < source.start || beat > source.end) return@forEach
            // Offsets are counted from the source start: with a start of 1 000 000, a beat at 1
            // 500 000 and a scale of 0.0001, the dot sits 50 px right of the left padding.
            val x = start + (beat - source.start) * pxPerUs
            // The selected beat gets radius 8 and its own paint, and every other beat gets radius
            // 5.
            canvas.drawCircle(x, mid, if (beat == selected) 8f else 5f, if (beat == selected) selectedPaint else beatPaint)
        }
    }
}
