/*
 * Draws one track's video thumbnails at the timeline scale, shades the parts outside a time
 * window, and draws the window's two handles and a position line. setTrack loads the slots and
 * fixes the track length, which sizes the view and bounds the window. setClip and handle drags
 * move the window, and a release after a drag reports it through onClipChanged. A tap that is not
 * on a handle moves the position line and reports it as a fraction of the track. Thumbnails come
 * only from the callback, so none are drawn until one is set.
 */
package com.ss.ugc.android.editor.track.lite

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.track.R
import com.ss.ugc.android.editor.track.frame.FrameLoader
import com.ss.ugc.android.editor.track.widget.TrackConfig
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * One track's thumbnails across the panel, with a time window [clipStart, clipEnd] (µs of the
 * track) whose two handles can be dragged. Dragging a handle reports the new window on release;
 * a tap inside the track moves the position line there.
 */
class AdjustTimeVideoTrack @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface AdjustTrackCallback {
        fun getFrameBitmap(path: String, timestamp: Int, lastModify: Long): Bitmap?
        fun onClipChanged(startClip: Long, endClip: Long)
        /** The position line moved to this fraction (0..1) of the track. */
        fun onPositionChanged(position: Float)
    }

    private var callback: AdjustTrackCallback? = null
    private var slots: List<NLETrackSlot> = emptyList()
    private var trackDuration = 0L
    var clipStart = 0L
        private set
    var clipEnd = 0L
        private set
    private var position: Long? = null
    private var showClipZone = true
    private var dragging = 0 // 0 none, 1 start handle, 2 end handle
    private val handleWidth = resources.getDimensionPixelSize(R.dimen.track_handle_width)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val zoneColor = ContextCompat.getColor(context, R.color.track_clip_window)

    fun setItemTrackCallback(callback: AdjustTrackCallback) {
        this.callback = callback
    }

    fun setTrack(track: NLETrack) {
        slots = track.sortedSlots
        trackDuration = track.maxEnd
        // A window set earlier survives a reload, but an unset end, or one past the new track end,
        // is pulled to the track end; e.g. clipEnd 12 s on an 8 s track becomes 8 s.
        if (clipEnd == 0L || clipEnd > trackDuration) clipEnd = trackDuration
        requestLayout()
        invalidate()
    }

    fun setClip(start: Long, end: Long) {
        clipStart = max(0L, start)
        // With no track loaded yet (duration 0), the end is kept as given, and the next setTrack
        // cuts it to the track.
        clipEnd = if (trackDuration > 0) min(end, trackDuration) else end
        invalidate()
    }

    fun updatePosition(position: Long?) {
        this.position = position
        invalidate()
    }

    fun toggleAdjustTimeZone(show: Boolean) {
        showClipZone = show
        invalidate()
    }

    /**
     * Time in µs to x: one handle width of lead-in, then PX_MS px per ms. The start handle lies
     * left of this x and the end handle right of it.
     */
    private fun xOf(timeUs: Long): Float = handleWidth + timeUs / 1000f * TrackConfig.PX_MS

    /**
     * Inverse of xOf, clamped to the track, so a touch on either handle strip maps to 0 or to the
     * track end.
     */
    private fun timeOf(x: Float): Long = ((x - handleWidth) / TrackConfig.PX_MS * 1000).toLong().coerceIn(0L, trackDuration)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Track length plus one handle width on each side, so both handles fit when the window
        // spans the whole track.
        val width = (2 * handleWidth + trackDuration / 1000f * TrackConfig.PX_MS).roundToInt()
        setMeasuredDimension(width, resolveSize(TrackConfig.TRACK_HEIGHT, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val thumb = TrackConfig.THUMB_WIDTH
        slots.forEach { slot ->
            val video = NLESegmentVideo.dynamicCast(slot.mainSegment) ?: return@forEach
            val path = FrameLoader.getFrameLoadPath(slot)
            val lastModify = FrameLoader.getFileLastModifiedTime(path)
            var x = xOf(slot.startTime)
            val end = xOf(slot.measuredEndTime)
            var cell = 0
            while (x < end) {
                // Source time of this cell: clip start in ms plus cell × FRAME_DURATION × speed;
                // e.g. a 1 500 ms clip start, cell 2 and 2× speed give 1 500 + 4 × FRAME_DURATION.
                // The next line rounds it down to a 100 ms step for the lookup.
                val sourceMs = video.timeClipStart / 1000 + (cell * TrackConfig.FRAME_DURATION * video.absSpeed).toLong()
                callback?.getFrameBitmap(path, (sourceMs / 100 * 100).toInt(), lastModify)?.let {
                    canvas.drawBitmap(it, x, (height - it.height) / 2f, null)
                }
                x += thumb
                cell++
            }
        }
        if (showClipZone) {
            paint.color = Color.argb(140, 0, 0, 0)
            // Dims everything outside the window, handle strips included; the handles are painted
            // over it next.
            canvas.drawRect(0f, 0f, xOf(clipStart), height.toFloat(), paint)
            canvas.drawRect(xOf(clipEnd), 0f, width.toFloat(), height.toFloat(), paint)
            paint.color = zoneColor
            canvas.drawRect(xOf(clipStart) - handleWidth, 0f, xOf(clipStart), height.toFloat(), paint)
            canvas.drawRect(xOf(clipEnd), 0f, xOf(clipEnd) + handleWidth, height.toFloat(), paint)
        }
        position?.let {
            paint.color = Color.WHITE
            canvas.drawRect(xOf(it) - 1, 0f, xOf(it) + 1, height.toFloat(), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = when {
                    // A down on a handle strip picks that handle. With the zone hidden, no handle
                    // can be picked, so the gesture can only be a tap.
                    showClipZone && event.x in (xOf(clipStart) - handleWidth)..xOf(clipStart) -> 1
                    showClipZone && event.x in xOf(clipEnd)..(xOf(clipEnd) + handleWidth) -> 2
                    else -> 0
                }
                // Keeps the parent from taking the handle drag as a scroll.
                if (dragging != 0) parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val time = timeOf(event.x)
                val minLength = MIN_DURATION_US
                // Each handle stays MIN_DURATION_US away from the other and inside the track; e.g.
                // with clipEnd 500 000, a drag of the start to 450 000 leaves it at 400 000.
                if (dragging == 1) clipStart = min(time, clipEnd - minLength).coerceAtLeast(0L)
                if (dragging == 2) clipEnd = max(time, clipStart + minLength).coerceAtMost(trackDuration)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (dragging != 0) {
                    callback?.onClipChanged(clipStart, clipEnd)
                } else if (trackDuration > 0) {
                    val time = timeOf(event.x)
                    position = time
                    // e.g. a tap at 3 s on a 12 s track reports 0.25.
                    callback?.onPositionChanged(time.toFloat() / trackDuration)
                    invalidate()
                }
                dragging = 0
            }
            MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        return true
    }

    companion object {
        const val MIN_DURATION_US = 100_000L
    }
}
