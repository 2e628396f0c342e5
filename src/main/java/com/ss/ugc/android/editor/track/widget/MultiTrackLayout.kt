/*
 * Lays out the main track as one child SegmentView per slot, each placed and sized from the slot's
 * start and end on the timeline scale. Each segment draws thumbnails only for the part inside the
 * scrolled parent's window. setSlots replaces the slot and segment lists and adds or removes
 * children to match, so the child at index i draws slot i. Touches are handled here, not in the
 * children. A down on an edge of the CLIP-selected segment starts a trim that moves that edge in
 * layout and reports a new source start and duration on release. Otherwise a long press starts a
 * reorder drag and a tap selects, opens a transition or picks a keyframe.
 */
package com.ss.ugc.android.editor.track.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.track.data.VideoSegmentData
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup
import com.ss.ugc.android.editor.track.utils.SizeUtil
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The main track: one segment view per slot, placed at the slot's time on the timeline scale
 * (TrackGroup.paddingHorizontal px of lead-in, TrackConfig.PX_MS px per ms). A tap selects a
 * segment; dragging an edge of the segment selected in CLIP style trims it; a long press drags it
 * to another place in the order. The selected segment shows its keyframes; a tap on one selects it
 * and moves the play head there.
 */
class MultiTrackLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Callbacks for the layout's events, and for state it does not own: the parent's scroll x and
     * the current keyframe.
     */
    interface MultiTrackListener {
        fun onDeselectSegment()
        fun getParentScrollX(): Int
        fun onClipMainToMinDuration() {}
        fun onTransitionClick(slot: NLETrackSlot, nextSlot: NLETrackSlot)
        fun onDragComplete(slot: NLETrackSlot, fromIndex: Int, targetIndex: Int)
        fun onDragStart(slot: NLETrackSlot)
        fun onSegmentClick(slot: NLETrackSlot, index: Int)
        fun assignMaxScrollX(maxScrollX: Int)
        /** A trim: the new source start and duration in ms, side 0 = left edge, 1 = right edge. */
        fun onStartAndDuration(slot: NLETrackSlot, start: Int, duration: Int, side: Int)
        fun onKeyFrameClick(playHead: Long)
        fun onKeyFrameSelect(slot: NLETrackSlot?)
        fun onKeyFrameDeselect()
        fun getCurrentKeyframe(): NLETrackSlot?
        fun scrollBy(x: Int, y: Int, invokeChangeListener: Boolean, disablePruneX: Boolean, disablePruneY: Boolean)
        fun smoothScrollHorizontallyBy(x: Int, invokeChangeListener: Boolean)
        fun shouldDrawIcon(): Boolean
    }

    private var listener: MultiTrackListener? = null
    private val segments = mutableListOf<VideoSegmentData>()
    /**
     * Kept in the same order as segments and the children; every index lookup in this class
     * depends on that.
     */
    internal val slots = mutableListOf<NLETrackSlot>()

    /** Index of the selected segment in time order, -1 for none. */
    var selectIndex = -1
        private set
    private var selectStyle = TrackStyle.NONE
    private var tailBlankPx = 0
    /**
     * While true, segments request no thumbnails; endScale redraws them.
     */
    var isScaling = false
        private set

    /** Gives the thumbnail of a file at a time (ms), or null while it loads. */
    var frameProvider: ((path: String, timeMs: Int, lastModify: Long) -> Bitmap?)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

    fun setMultiTrackListener(listener: MultiTrackListener) {
        this.listener = listener
    }

    fun setSlots(sortedSlots: List<NLETrackSlot>) {
        slots.clear()
        slots.addAll(sortedSlots)
        segments.clear()
        // A slot with no video segment gets a blank NLESegmentVideo, so segments stays
        // index-aligned with slots.
        sortedSlots.forEach { slot ->
            segments.add(VideoSegmentData.get(slot, NLESegmentVideo.dynamicCast(slot.mainSegment) ?: NLESegmentVideo()))
        }
        // Existing children are reused and only the count is trimmed or padded, since each
        // SegmentView reads its data by child index.
        while (childCount > slots.size) removeViewAt(childCount - 1)
        while (childCount < slots.size) addView(SegmentView(context))
        // A selection past the new end is cleared here without the listener calls that setSelected
        // makes.
        if (selectIndex >= slots.size) selectIndex = -1
        requestLayout()
        invalidateSegments()
    }

    fun setSelected(index: Int, style: TrackStyle) {
        val old = selectIndex
        // Any out-of-range index, -1 included, clears the selection and forces style NONE.
        selectIndex = if (index in slots.indices) index else -1
        selectStyle = if (selectIndex == -1) TrackStyle.NONE else style
        // Listeners fire only when the index changes: any change drops the keyframe selection, and
        // a change to none also reports a segment deselect.
        if (selectIndex != old) {
            listener?.onKeyFrameDeselect()
            if (selectIndex == -1) listener?.onDeselectSegment()
        }
        invalidateSegments()
    }

    fun getSelectedTrackStyle(): TrackStyle = selectStyle

    /** Blank timeline after the main track's end, in px. */
    fun setTailBlank(px: Int) {
        tailBlankPx = max(0, px)
        requestLayout()
    }

    fun startScale() {
        isScaling = true
    }

    fun endScale() {
        isScaling = false
        invalidateSegments()
    }

    fun resizeAdjustLayout() {
        requestLayout()
    }

    fun invalidateSegments() {
        for (i in 0 until childCount) getChildAt(i).invalidate()
    }

    /**
     * Time in µs to x: paddingHorizontal of lead-in plus PX_MS px per ms, rounded; e.g. 2 500 000
     * µs at 0.1 px per ms is padding + 250.
     */
    private fun xOf(timeUs: Long): Int = TrackGroup.paddingHorizontal + (timeUs / 1000f * TrackConfig.PX_MS).roundToInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val end = slots.maxOfOrNull { it.measuredEndTime } ?: 0L
        // The width spans the lead-in, the latest slot end, the tail blank and a trailing padding.
        // The scroll range passed to the listener leaves out both paddings.
        val width = xOf(end) + tailBlankPx + TrackGroup.paddingHorizontal
        for (i in 0 until childCount) {
            // Each child is at least 1 px wide, so a very short slot still has a view to draw and
            // to hit.
            val w = max(1, xOf(slots[i].measuredEndTime) - xOf(slots[i].startTime))
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(TrackConfig.TRACK_HEIGHT, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, resolveSize(TrackConfig.TRACK_HEIGHT, heightMeasureSpec))
        listener?.assignMaxScrollX(width - 2 * TrackGroup.paddingHorizontal)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            var left = xOf(slots[i].startTime)
            var right = xOf(slots[i].measuredEndTime)
            // During a trim only the dragged edge of that child moves by clipDx. The slot itself
            // is unchanged until the listener applies the new clip.
            if (i == clipIndex) {
                if (clipSide == 0) left += clipDx else right += clipDx
            }
            getChildAt(i).layout(left, 0, max(left + 1, right), TrackConfig.TRACK_HEIGHT)
        }
    }

    // ---- touch: tap, edge trim, long-press reorder ----
    private var downX = 0f
    private var downIndex = -1
    private var clipIndex = -1
    private var clipSide = 0
    private var clipDx = 0
    private var dragIndex = -1
    private var moved = false
    /**
     * Runs after the long-press timeout if the finger stayed within the slop and no trim started.
     * The segment under the finger becomes the drag target and is shown faded.
     */
    private val longPress = Runnable {
        if (downIndex != -1 && !moved && clipIndex == -1) {
            dragIndex = downIndex
            parent?.requestDisallowInterceptTouchEvent(true)
            getChildAt(dragIndex).alpha = 0.7f
            listener?.onDragStart(slots[dragIndex])
        }
    }

    private fun indexAt(x: Float): Int {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x >= child.left && x < child.right) return i
        }
        return -1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                moved = false
                downIndex = indexAt(event.x)
                // A down outside every segment returns false, so the rest of that gesture is not
                // delivered here.
                if (downIndex == -1) return false
                val child = getChildAt(downIndex)
                // A trim starts only on the selected segment in CLIP style, within HANDLE_WIDTH of
                // an edge. Elsewhere the long-press timer is started.
                if (downIndex == selectIndex && selectStyle == TrackStyle.CLIP) {
                    if (event.x < child.left + TrackConfig.HANDLE_WIDTH) startClip(downIndex, 0)
                    else if (event.x > child.right - TrackConfig.HANDLE_WIDTH) startClip(downIndex, 1)
                }
                if (clipIndex == -1) postDelayed(longPress, longPressTimeout)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                if (abs(dx) > touchSlop) moved = true
                when {
                    clipIndex != -1 -> {
                        // dx is measured from the down point, so clipDx is the whole drag so far,
                        // limited by limitClip.
                        clipDx = limitClip(dx.roundToInt())
                        requestLayout()
                    }
                    dragIndex != -1 -> getChildAt(dragIndex).translationX = dx
                    // Passing the slop before the timeout cancels the long press.
                    moved -> removeCallbacks(longPress)
                }
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPress)
                when {
                    clipIndex != -1 -> finishClip()
                    dragIndex != -1 -> finishDrag()
                    !moved && downIndex != -1 -> onTap(event.x)
                }
                downIndex = -1
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress)
                // Cancel undoes any drag or trim preview without reporting it.
                if (dragIndex != -1) getChildAt(dragIndex).apply { translationX = 0f; alpha = 1f }
                dragIndex = -1
                clipIndex = -1
                clipDx = 0
                requestLayout()
            }
        }
        return true
    }

    private fun onTap(x: Float) {
        val index = downIndex
        val child = getChildAt(index)
        // A tap on the joint between two segments opens their transition.
        if (index + 1 < slots.size && x > child.right - TrackConfig.HANDLE_WIDTH / 2 && selectIndex != index) {
            listener?.onTransitionClick(slots[index], slots[index + 1])
            return
        }
        val keyframe = if (index == selectIndex) keyframeAt(x - child.left) else null
        if (keyframe != null) {
            listener?.onKeyFrameSelect(keyframe)
            // The play head goes to the slot start plus the keyframe offset, in ms.
            listener?.onKeyFrameClick((slots[index].startTime + keyframe.startTime) / 1000)
            child.invalidate()
            return
        }
        listener?.onKeyFrameDeselect()
        listener?.onSegmentClick(slots[index], index)
    }

    // ---- keyframes of the selected segment: offsets (µs) from the slot start ----
    private val keyframeRadius = SizeUtil.dp2px(4f).toFloat()
    private val keyframePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val currentKeyframePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW }

    /**
     * A keyframe's startTime is read as an offset from its slot start, so this x is relative to
     * the segment's left edge.
     */
    private fun keyframeX(keyframe: NLETrackSlot) = keyframe.startTime / 1000f * TrackConfig.PX_MS

    private fun keyframesShown() = selectStyle != TrackStyle.NONE && listener?.shouldDrawIcon() == true

    /** The selected segment's keyframe drawn near [x] (px from the segment's left), or null. */
    private fun keyframeAt(x: Float): NLETrackSlot? =
        if (!keyframesShown()) null else slots[selectIndex].keyframes.firstOrNull { abs(keyframeX(it) - x) <= 2 * keyframeRadius }

    /** The keyframes at their times, the one getCurrentKeyframe() names in its own colour. */
    private fun drawKeyframes(canvas: Canvas, slot: NLETrackSlot, shiftPx: Int) {
        val current = listener?.getCurrentKeyframe()?.uuid
        slot.keyframes.forEach {
            val paint = if (it.uuid == current) currentKeyframePaint else keyframePaint
            canvas.drawCircle(keyframeX(it) + shiftPx, TrackConfig.TRACK_HEIGHT / 2f, keyframeRadius, paint)
        }
    }

    private fun startClip(index: Int, side: Int) {
        clipIndex = index
        clipSide = side
        clipDx = 0
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    /** The drag in px, kept inside the source media and above the shortest length. */
    private fun limitClip(dx: Int): Int {
        val data = segments[clipIndex]
        val slot = slots[clipIndex]
        // px per µs of source media: timeline px per µs divided by speed, because at 2× speed one
        // source µs takes half the px.
        val pxPerSourceUs = TrackConfig.PX_MS / 1000f / data.speed
        val minPx = (MIN_DURATION_US / 1000f * TrackConfig.PX_MS).roundToInt()
        val widthPx = xOf(slot.measuredEndTime) - xOf(slot.startTime)
        return if (clipSide == 0) {
            // The left edge can move left only over the unused source before timeClipStart; e.g. 1
            // 000 000 µs at speed 1 and 0.1 px per ms allows 100 px. An image can extend by its
            // own width. Moving right, the edge must leave minPx of segment.
            val earliest = if (data.isImageTrack) -widthPx else -(data.timeClipStart * pxPerSourceUs).roundToInt()
            dx.coerceIn(earliest, widthPx - minPx)
        } else {
            val resource = data.videoSegment.resource?.duration ?: Long.MAX_VALUE
            // The right edge can grow into the source left after timeClipEnd, with no bound for an
            // image, and can shrink down to minPx.
            val room = if (data.isImageTrack) Int.MAX_VALUE / 4
            else ((resource - data.videoSegment.timeClipEnd) * pxPerSourceUs).roundToInt()
            dx.coerceIn(minPx - widthPx, max(0, room))
        }
    }

    private fun finishClip() {
        val index = clipIndex
        val dx = clipDx
        val side = clipSide
        clipIndex = -1
        clipDx = 0
        requestLayout()
        // Layout is restored first; a drag of zero px reports nothing.
        if (dx == 0) return
        val data = segments[index]
        val seg = data.videoSegment
        // px back to source ms: dx / PX_MS gives timeline ms and × speed gives source ms; e.g. -50
        // px at 0.1 px per ms and 2× speed is -1 000 ms.
        val deltaSourceMs = (dx / TrackConfig.PX_MS * data.speed).roundToInt()
        var start = (seg.timeClipStart / 1000).toInt()
        var duration = ((seg.timeClipEnd - seg.timeClipStart) / 1000).toInt()
        // The left edge moves the source start and takes the same amount from the duration; the
        // right edge changes only the duration.
        if (side == 0) {
            start += deltaSourceMs
            duration -= deltaSourceMs
        } else {
            duration += deltaSourceMs
        }
        // A length of 100 ms or less also fires the minimum-duration callback. The trim is
        // reported either way, with a negative start raised to 0.
        if (duration <= MIN_DURATION_US / 1000) listener?.onClipMainToMinDuration()
        listener?.onStartAndDuration(slots[index], max(0, start), duration, side)
    }

    private fun finishDrag() {
        val from = dragIndex
        dragIndex = -1
        val child = getChildAt(from)
        // The drop point is the dragged segment's centre, including its translation.
        val center = (child.left + child.right) / 2f + child.translationX
        child.translationX = 0f
        child.alpha = 1f
        var target = 0
        for (i in 0 until childCount) {
            if (i == from) continue
            val other = getChildAt(i)
            // The target index is the number of other segments whose centre lies left of the drop
            // point; e.g. dragging the first of three past the second's centre gives 1.
            if ((other.left + other.right) / 2f < center) target++
        }
        listener?.onDragComplete(slots[from], from, target)
    }

    /** One main track segment: its thumbnails, and a frame when selected. */
    private inner class SegmentView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val rect = RectF()

        override fun onDraw(canvas: Canvas) {
            // The view finds its data by child index, which setSlots keeps equal to the slot
            // index.
            val index = indexOfChild(this)
            if (index !in segments.indices) return
            val data = segments[index]
            paint.style = Paint.Style.FILL
            paint.color = Color.DKGRAY
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            // The part of this segment in the scrolled parent's window, in this view's px.
            val visibleLeft = (listener?.getParentScrollX() ?: 0) - left
            val visibleRight = visibleLeft + ((this@MultiTrackLayout.parent as? View)?.width ?: width)
            val thumb = TrackConfig.THUMB_WIDTH
            // During a left-edge trim, drawing is shifted back by clipDx, so thumbnails keep their
            // screen places and source times while the edge moves over them.
            val startPx = if (index == clipIndex && clipSide == 0) clipDx else 0
            // Only cells overlapping the visible window are drawn; first and last are the cell
            // indexes at its two edges.
            val first = max(0, (visibleLeft + startPx) / thumb)
            val last = (visibleRight + startPx) / thumb
            for (cell in first..last) {
                val x = cell * thumb - startPx
                if (x > width) break
                val sourceMs = data.timeClipStart / 1000 + (cell * TrackConfig.FRAME_DURATION * data.speed).toLong()
                // Images always ask for frame 0. Video times are rounded down to a 100 ms grid;
                // e.g. 1 234 ms asks for 1 200.
                val snapped = if (data.isImageTrack) 0 else (sourceMs / FRAME_STEP_MS * FRAME_STEP_MS).toInt()
                val frame = if (isScaling) null else frameProvider?.invoke(data.videoPath, snapped, data.lastModifiedTime)
                if (frame != null) canvas.drawBitmap(frame, x.toFloat(), (height - frame.height) / 2f, null)
            }
            // The joint to the next segment (where a tap opens the transition): filled when this
            // slot ends in a transition, else the theme's transition icon or an outline.
            if (index < slots.lastIndex) {
                val left = width - TrackConfig.HANDLE_WIDTH / 2
                val icon = ThemeStore.trackUIConfig.trackTransitionCustomIcon?.let { ContextCompat.getDrawable(context, it) }
                paint.color = Color.WHITE
                paint.style = if (slots[index].endTransition != null) Paint.Style.FILL else Paint.Style.STROKE
                // The theme icon replaces only the outline; a slot that ends in a transition
                // always gets the filled block.
                if (icon != null && paint.style == Paint.Style.STROKE) {
                    icon.setBounds(left, height / 3, width, height * 2 / 3)
                    icon.draw(canvas)
                } else canvas.drawRect(left.toFloat(), height / 3f, width.toFloat(), height * 2 / 3f, paint)
            }
            if (index == selectIndex && selectStyle != TrackStyle.NONE) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = SELECT_STROKE
                paint.color = Color.WHITE
                rect.set(SELECT_STROKE / 2, SELECT_STROKE / 2, width - SELECT_STROKE / 2, height - SELECT_STROKE / 2)
                canvas.drawRect(rect, paint)
                if (selectStyle == TrackStyle.CLIP) {
                    paint.style = Paint.Style.FILL
                    canvas.drawRect(0f, 0f, TrackConfig.HANDLE_WIDTH.toFloat(), height.toFloat(), paint)
                    canvas.drawRect((width - TrackConfig.HANDLE_WIDTH).toFloat(), 0f, width.toFloat(), height.toFloat(), paint)
                }
                // Keyframes shift with a left-edge trim in the same way as the thumbnails.
                if (keyframesShown()) drawKeyframes(canvas, slots[index], -startPx)
            }
        }
    }

    companion object {
        /**
         * The shortest length a trim may leave, in µs (0.1 s).
         */
        const val MIN_DURATION_US = 100_000L
        private const val FRAME_STEP_MS = 100
        private const val SELECT_STROKE = 4f
    }
}
