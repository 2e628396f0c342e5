/*
 * Lays out and edits the sub track rows. `setTracks` builds one item view per slot. Measure and
 * layout then turn each slot's µs times into pixels with `xOf` and choose its row with `rowOf`.
 * Touches run a small state machine. A down on an edge of the selected CLIP slot starts a trim,
 * shown live through `clipDx` and reported through `TrackGroupActionListener`. Otherwise a long
 * press starts a move, shown through view translation and handed to `moveListener` on release.
 * Selection is held by slot UUID, so it survives rebuilds as long as the slot is still present.
 */
package com.ss.ugc.android.editor.track.fuctiontrack

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.track.fuctiontrack.audio.AudioItemViewV2
import com.ss.ugc.android.editor.track.fuctiontrack.keyframe.BaseTrackKeyframeItemView
import com.ss.ugc.android.editor.track.widget.HorizontalScrollContainer
import com.ss.ugc.android.editor.track.widget.HorizontallyState
import com.ss.ugc.android.editor.track.widget.TrackConfig
import com.ss.ugc.android.editor.track.widget.TrackStyle
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** What a sub track group reports. Times in ms unless named otherwise. */
interface TrackGroupActionListener {
    /**
     * Called on every move of an edge drag with the previewed duration and the dragged edge's
     * position.
     */
    fun onClip(slotDuration: Long, seekPosition: Long)
    /**
     * `start` receives the left edge's shift in ms (0 for a right-edge trim) and `timelineOffset`
     * receives the new source start in ms.
     */
    fun onClipEnd(slot: NLETrackSlot, start: Long, timelineOffset: Long, duration: Long)
    fun onClipStart(slot: NLETrackSlot)
    /**
     * A tap reports the slot with CLIP style and `isUserClick` true. The group's own selection
     * changes only when `selectSlot` is called.
     */
    fun onSlotSelect(nleTrackSlot: NLETrackSlot?, style: TrackStyle, isUserClick: Boolean)
    /**
     * `dragType` is 0 for the left edge and 1 for the right edge.
     */
    fun mobClipEvent(state: HorizontallyState, slot: NLETrackSlot, dragType: Int)
}

/**
 * The sub tracks shown under the main track, one row per track, each slot placed at its time on
 * the timeline scale. A tap selects a slot; dragging an edge of the slot selected in CLIP style
 * trims it; a long press picks it up to move it in time or to another row. A slot may not be
 * dropped over another slot of the row it lands on: such a move is refused and the slot goes back.
 * Dropping below the last row puts it on a new track.
 */
class TrackGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /** Keeps a dragged slot in view by scrolling the timeline around [anchorView]. */
    abstract class Callback(private val anchorView: View) {
        open fun scrollBy(dx: Int) {
            (anchorView as? HorizontalScrollContainer)?.scrollBy(dx, 0, true, false, false)
        }
    }

    /** A move the panel should commit: track layers, new start and duration in µs. */
    internal var moveListener: ((fromLayer: Int, toLayer: Int, slot: NLETrackSlot, newStart: Long, newDuration: Long, isInsert: Boolean) -> Unit)? = null
    /**
     * Invoked when a long press picks a slot up; the end listener below runs on drop or cancel.
     */
    internal var dragBeginListener: ((NLETrackSlot?) -> Unit)? = null
    internal var dragEndListener: ((NLETrackSlot?) -> Unit)? = null
    /**
     * Checked before `canMoveOutOfVideo`. When false, a moved slot must end by `maxMainTrackTime`;
     * otherwise `canMoveOutOfVideo` false bounds it by `maxTime`.
     */
    var canMoveOutOfMainVideo = true
    var canMoveOutOfVideo = true
    /** Ends of the main track and of the whole timeline, µs. */
    var maxMainTrackTime = 0L
    var maxTime = 0L

    private var actionListener: TrackGroupActionListener? = null
    private var callback: Callback? = null
    private val tracks = mutableListOf<NLETrack>()
    private val items = mutableListOf<Pair<NLETrackSlot, BaseTrackKeyframeItemView>>()
    /**
     * UUID rather than slot object, so the selection still matches after `setTracks` rebuilds the
     * views.
     */
    private var selectedSlotId: String? = null
    private var selectStyle = TrackStyle.NONE
    /**
     * When set, rows are half height; see `rowHeight`.
     */
    private var compressed = false

    fun setTrackGroupActionListener(listener: TrackGroupActionListener) {
        actionListener = listener
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /** Shows [list], one row per track in the given order. */
    fun setTracks(list: List<NLETrack>) {
        // Every view is rebuilt. Views are added in track order, then slot order, and `itemAt`
        // prefers the last one added where views overlap.
        tracks.clear()
        tracks.addAll(list)
        removeAllViews()
        items.clear()
        tracks.forEach { track ->
            track.sortedSlots.forEach { slot ->
                val view: BaseTrackKeyframeItemView =
                    if (track.trackType == NLETrackType.AUDIO && NLESegmentAudio.dynamicCast(slot.mainSegment) != null) AudioItemViewV2(context)
                    else TrackItemView(context)
                // An AUDIO track whose segment casts to audio gets the wave view; every other slot
                // gets the plain bar.
                view.setSegment(slot)
                view.isItemSelected = slot.getUUID() == selectedSlotId
                items.add(slot to view)
                addView(view)
            }
        }
        // If the selected slot is gone from the new tracks, the selection and its style are
        // dropped.
        if (items.none { it.first.getUUID() == selectedSlotId }) {
            selectedSlotId = null
            selectStyle = TrackStyle.NONE
        }
        requestLayout()
    }

    /**
     * Rebinds the existing views only. Added or removed slots need `setTracks`.
     */
    fun refreshTracks() {
        items.forEach { (slot, view) -> view.setSegment(slot) }
        requestLayout()
    }

    val slotCount: Int get() = items.size

    fun compress(compress: Boolean) {
        compressed = compress
        requestLayout()
    }

    /**
     * Passing null clears the selection and forces style NONE. No listener is told.
     */
    fun selectSlot(slot: NLETrackSlot?, style: TrackStyle) {
        selectedSlotId = slot?.getUUID()
        selectStyle = if (slot == null) TrackStyle.NONE else style
        items.forEach { (s, v) -> v.isItemSelected = s.getUUID() == selectedSlotId; v.invalidate() }
        updateSelectedSlotEdge()
    }

    fun resetSelected() {
        selectSlot(null, TrackStyle.NONE)
    }

    /**
     * Ignored while nothing is selected, so a style never outlives its slot.
     */
    fun setSelectSegmentStyle(style: TrackStyle) {
        if (selectedSlotId != null) selectStyle = style
        invalidate()
    }

    fun getSelectSegmentStyle(): TrackStyle = selectStyle

    /** Redraws the selected slot's frame after its place changed. */
    fun updateSelectedSlotEdge() {
        requestLayout()
        invalidate()
    }

    /**
     * Each row is one item height plus `TRACK_MARGIN`; `compress` halves only the item part.
     */
    private val rowHeight: Int get() = (if (compressed) TrackConfig.SUB_TRACK_HEIGHT / 2 else TrackConfig.SUB_TRACK_HEIGHT) + TrackConfig.TRACK_MARGIN

    /**
     * Converts µs to ms, then to px. For example, at `PX_MS` 0.1, a time of 2,500,000 µs gives
     * 2,500 ms, which is 250 px right of the padding.
     */
    private fun xOf(timeUs: Long): Int = paddingHorizontal + (timeUs / 1000f * TrackConfig.PX_MS).roundToInt()

    /**
     * Returns -1 when no track holds the slot.
     */
    private fun rowOf(slot: NLETrackSlot): Int = tracks.indexOfFirst { t -> t.slots.any { it.getUUID() == slot.getUUID() } }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val itemHeight = rowHeight - TrackConfig.TRACK_MARGIN
        items.forEach { (slot, view) ->
            val w = max(1, xOf(slot.measuredEndTime) - xOf(slot.startTime))
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY))
        }
        // Height is at least one row, even with no tracks; width takes whatever the parent offers.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(max(tracks.size, 1) * rowHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        items.forEach { (slot, view) ->
            var left = xOf(slot.startTime)
            var right = xOf(slot.measuredEndTime)
            // During a trim, only the dragged edge of the clipped slot is shifted. The slot's
            // times stay unchanged until the panel applies `onClipEnd`.
            if (slot.getUUID() == clipSlot?.getUUID()) {
                if (clipSide == HorizontallyState.LEFT) left += clipDx else right += clipDx
            }
            val top = rowOf(slot) * rowHeight
            // `max(left + 1, right)` keeps the view at least 1 px wide.
            view.layout(left, top, max(left + 1, right), top + rowHeight - TrackConfig.TRACK_MARGIN)
        }
    }

    // ---- touch ----
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var downItem: Pair<NLETrackSlot, BaseTrackKeyframeItemView>? = null
    private var clipSlot: NLETrackSlot? = null
    private var clipSide = HorizontallyState.NULL
    private var clipDx = 0
    private var moving = false
    private var moved = false
    /**
     * Fires after the long-press timeout unless the finger moved past slop or a trim began. It
     * blocks parent interception so the scroll container does not take the drag.
     */
    private val longPress = Runnable {
        val item = downItem ?: return@Runnable
        if (moved || clipSlot != null) return@Runnable
        moving = true
        parent?.requestDisallowInterceptTouchEvent(true)
        item.second.alpha = 0.7f
        dragBeginListener?.invoke(item.first)
    }

    /**
     * Adds `scrollX` to turn the touch into content coordinates. Among overlapping views, the last
     * added wins.
     */
    private fun itemAt(x: Float, y: Float): Pair<NLETrackSlot, BaseTrackKeyframeItemView>? {
        val cx = x + scrollX
        return items.lastOrNull { (_, v) -> cx >= v.left && cx < v.right && y >= v.top && y < v.bottom }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                moved = false
                // Returning false on a down outside every slot lets the gesture go to other views;
                // this view then gets no more events for it.
                val item = itemAt(event.x, event.y) ?: return false
                downItem = item
                val (slot, view) = item
                val cx = event.x + scrollX
                // Edge handles exist only on the selected slot in CLIP style, within
                // `HANDLE_WIDTH` px of each edge. A down in the middle falls through to the
                // long-press path.
                if (slot.getUUID() == selectedSlotId && selectStyle == TrackStyle.CLIP) {
                    clipSide = when {
                        cx < view.left + TrackConfig.HANDLE_WIDTH -> HorizontallyState.LEFT
                        cx > view.right - TrackConfig.HANDLE_WIDTH -> HorizontallyState.RIGHT
                        else -> HorizontallyState.NULL
                    }
                    if (clipSide != HorizontallyState.NULL) {
                        clipSlot = slot
                        clipDx = 0
                        view.isClipping = true
                        parent?.requestDisallowInterceptTouchEvent(true)
                        actionListener?.onClipStart(slot)
                    }
                }
                // A long press is armed only when no trim started.
                if (clipSlot == null) postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                // Once the finger passes slop on either axis, `moved` stays true for the rest of
                // the gesture.
                if (abs(dx) > touchSlop || abs(event.y - downY) > touchSlop) moved = true
                val clipping = clipSlot
                when {
                    clipping != null -> {
                        // `dx` is measured from the down point, so `clipDx` is the whole drag so
                        // far, clamped by `limitClip`.
                        clipDx = limitClip(clipping, dx.roundToInt())
                        val (duration, position) = clipPreview(clipping)
                        actionListener?.onClip(duration, position)
                        requestLayout()
                    }
                    // A move is shown by translation only; layout stays where it was until the
                    // move is committed.
                    moving -> downItem?.second?.apply {
                        translationX = dx
                        translationY = event.y - downY
                    }
                    moved -> removeCallbacks(longPress)
                }
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPress)
                val item = downItem
                when {
                    clipSlot != null -> finishClip()
                    moving && item != null -> finishMove(item, event)
                    // Only an unmoved touch counts as a tap.
                    !moved && item != null -> actionListener?.onSlotSelect(item.first, TrackStyle.CLIP, true)
                }
                downItem = null
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress)
                // A cancelled gesture restores the view and drops the trim with no `onClipEnd`.
                downItem?.second?.apply { translationX = 0f; translationY = 0f; alpha = 1f; isClipping = false }
                if (moving) dragEndListener?.invoke(downItem?.first)
                downItem = null
                moving = false
                clipSlot = null
                clipDx = 0
                requestLayout()
            }
        }
        return true
    }

    /**
     * Returns the end of the latest other slot ending at or before this slot's start, and the
     * start of the earliest one starting at or after its end. When there is no such slot, it
     * returns 0 and `Long.MAX_VALUE`.
     */
    private fun neighbours(slot: NLETrackSlot): Pair<Long, Long> {
        val row = tracks.getOrNull(rowOf(slot)) ?: return 0L to Long.MAX_VALUE
        val others = row.slots.filter { it.getUUID() != slot.getUUID() }
        val prevEnd = others.filter { it.measuredEndTime <= slot.startTime }.maxOfOrNull { it.measuredEndTime } ?: 0L
        val nextStart = others.filter { it.startTime >= slot.measuredEndTime }.minOfOrNull { it.startTime } ?: Long.MAX_VALUE
        return prevEnd to nextStart
    }

    /** The edge drag in px, kept inside the source audio, off the neighbours and above 100 ms. */
    private fun limitClip(slot: NLETrackSlot, dx: Int): Int {
        val pxPerUs = TrackConfig.PX_MS / 1000f
        val widthPx = (slot.duration * pxPerUs).roundToInt()
        val minPx = (MIN_DURATION_US * pxPerUs).roundToInt()
        val (prevEnd, nextStart) = neighbours(slot)
        val audio = NLESegmentAudio.dynamicCast(slot.mainSegment)
        val speed = audio?.absSpeed ?: 1f
        return if (clipSide == HorizontallyState.LEFT) {
            var earliest = -((slot.startTime - prevEnd) * pxPerUs).roundToInt()
            if (audio != null) earliest = max(earliest, -(audio.timeClipStart / speed * pxPerUs).roundToInt())
            dx.coerceIn(min(0, earliest), max(0, widthPx - minPx))
        } else {
            // With no next slot, the gap is a large finite bound instead of infinity.
            var room = if (nextStart == Long.MAX_VALUE) Int.MAX_VALUE / 4 else ((nextStart - slot.measuredEndTime) * pxPerUs).roundToInt()
            if (audio != null && audio.resource != null) {
                // The right edge cannot pass the end of the source audio, at the current speed.
                room = min(room, ((audio.resource.duration - audio.timeClipEnd) / speed * pxPerUs).roundToInt())
            }
            dx.coerceIn(min(0, minPx - widthPx), max(0, room))
        }
    }

    /** Duration and edge position (ms) of the slot under a clip drag. */
    private fun clipPreview(slot: NLETrackSlot): Pair<Long, Long> {
        val deltaMs = (clipDx / TrackConfig.PX_MS).roundToLong()
        val startMs = slot.startTime / 1000
        val durationMs = slot.duration / 1000
        return if (clipSide == HorizontallyState.LEFT) (durationMs - deltaMs) to (startMs + deltaMs)
        else (durationMs + deltaMs) to (startMs + durationMs + deltaMs)
    }

    /**
     * View state is reset before reporting. A drag that rounds to 0 ms reports nothing.
     */
    private fun finishClip() {
        val slot = clipSlot ?: return
        val side = clipSide
        val (durationMs, _) = clipPreview(slot)
        val deltaMs = (clipDx / TrackConfig.PX_MS).roundToLong()
        items.firstOrNull { it.first === slot }?.second?.isClipping = false
        clipSlot = null
        clipDx = 0
        requestLayout()
        if (deltaMs == 0L) return
        val startDiff = if (side == HorizontallyState.LEFT) deltaMs else 0L
        val audio = NLESegmentAudio.dynamicCast(slot.mainSegment)
        // The timeline shift is scaled by speed. For example, moving the left edge 500 ms at speed
        // 2 moves the source start 1,000 ms. A right-edge trim keeps the source start.
        val sourceStartMs = ((audio?.timeClipStart ?: 0L) / 1000) + (startDiff * (audio?.absSpeed ?: 1f)).roundToLong()
        actionListener?.onClipEnd(slot, startDiff, sourceStartMs, durationMs)
        actionListener?.mobClipEvent(side, slot, if (side == HorizontallyState.LEFT) 0 else 1)
    }

    private fun finishMove(item: Pair<NLETrackSlot, BaseTrackKeyframeItemView>, event: MotionEvent) {
        val (slot, view) = item
        moving = false
        view.translationX = 0f
        view.translationY = 0f
        view.alpha = 1f
        dragEndListener?.invoke(slot)
        val fromRow = rowOf(slot)
        val fromTrack = tracks.getOrNull(fromRow) ?: return
        // The drag is rounded to whole ms, then turned into µs, and the start is never below 0.
        var newStart = max(0L, slot.startTime + ((event.x - downX) / TrackConfig.PX_MS).roundToLong() * 1000)
        val limit = when {
            !canMoveOutOfMainVideo -> maxMainTrackTime
            !canMoveOutOfVideo -> maxTime
            else -> Long.MAX_VALUE
        }
        // A limit of 0 means unset and skips the clamp. For example, with a limit of 10,000,000
        // and a duration of 3,000,000, a start of 8,000,000 becomes 7,000,000.
        if (limit in 1 until Long.MAX_VALUE) newStart = max(0L, min(newStart, limit - slot.duration))
        // Rounds to the nearest row. For example, with `rowHeight` 100, top 0 and a drop 160 px
        // lower, 1.6 + 0.5 gives row 2. Any row past the last means a new track.
        val targetRow = ((view.top + (event.y - downY)) / rowHeight + 0.5f).toInt().coerceAtLeast(0)
        val isInsert = targetRow >= tracks.size
        // A new track goes one layer above the highest existing layer.
        val toLayer = if (isInsert) (tracks.maxOfOrNull { it.layer } ?: 0) + 1 else tracks[targetRow].layer
        if (!isInsert) {
            val newEnd = newStart + slot.duration
            // The overlap test uses half-open spans, so slots that only touch end to start may sit
            // together.
            val overlap = tracks[targetRow].slots.any {
                it.getUUID() != slot.getUUID() && it.startTime < newEnd && newStart < it.measuredEndTime
            }
            // The refused move sends no callback; the translation was already cleared, so the view
            // returns to its old place.
            if (overlap) {
                requestLayout()
                return
            }
        }
        // Dropping in the same place and row commits nothing.
        if (newStart == slot.startTime && !isInsert && targetRow == fromRow) return
        moveListener?.invoke(fromTrack.layer, toLayer, slot, newStart, slot.duration, isInsert)
    }

    companion object {
        /**
         * 100 ms: the shortest a trim may leave a slot.
         */
        const val MIN_DURATION_US = 100_000L

        /** Lead-in before time 0, so time 0 can sit under the play head in the middle. */
        val paddingHorizontal: Int get() = Resources.getSystem().displayMetrics.widthPixels / 2
    }
}
