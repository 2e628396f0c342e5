/*
 * Shows a single main video track as a horizontally scrolling, pinch-zoomable timeline of frame
 * thumbnails, and turns scrolling, zooming, dragging and selection into calls on a
 * TrackPanelActionListener. An NLEModel comes in through updateNLEModel; its main track is
 * reloaded into a VideoTrackHolder, and the scroll container's length is set from the track's end
 * time. Scroll changes and play-state updates both go through the shared timestamp field, which is
 * the playhead in milliseconds, and then check whether the selected slot still covers the
 * playhead. The layout must be inflated in onFinishInflate before any other method runs, because
 * they all look up child views by id.
 */
package com.ss.ugc.android.editor.track

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.nle.editor_jni.NLEVideoAnimation
import com.ss.android.ugc.effectdemo.util.runOnUiThread
import com.ss.ugc.android.editor.core.nleTrackType
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.track.frame.VideoFluencyHelper
import com.ss.ugc.android.editor.track.frame.VideoFrameCache
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup
import com.ss.ugc.android.editor.track.holder.VideoTrackHolder
import com.ss.ugc.android.editor.track.utils.getTrackByVideoEffect
import com.ss.ugc.android.editor.track.widget.FrameScroller
import com.ss.ugc.android.editor.track.widget.HorizontalScrollContainer
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.ss.ugc.android.editor.track.widget.ScaleGestureDetector
import com.ss.ugc.android.editor.track.widget.TrackConfig
import com.ss.ugc.android.editor.track.widget.TrackStyle
import kotlin.coroutines.CoroutineContext
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 单主轨道编辑
 *
 */
class SingleVideoTrackPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope,
    ITrackPanel {

    private val TAG = "SingleVideoTrack"

    /**
     * Created in onFinishInflate; every use is null-safe, so calls made before inflation do
     * nothing to the thumbnails.
     */
    internal var videoTrackHolder: VideoTrackHolder? = null


    /**
     * Zoom factor, kept between 0.1 and 10.0 by updateScale; 1.0 matches the FRAME_DURATION of
     * 1000 set in onFinishInflate.
     */
    private var scale = 1.0


    var trackPanelActionListener: TrackPanelActionListener? = null
        private set
    /**
     * Playhead position in milliseconds, written by frame scrolling and updatePlayState, and read
     * by slot selection checks.
     */
    private var timestamp: Long = 0L

    /**
     * Coroutines started on the main thread; the SupervisorJob keeps one failed child from
     * cancelling the others. The frame cache uses this context.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + SupervisorJob()

    internal val fluencyHelper :VideoFluencyHelper by lazy { VideoFluencyHelper() }


    init {
        // Uses the application context so the SDK does not hold on to this view's context.
        TrackSdk.init(context.applicationContext)
    }

    /**
     * Wall-clock time of the last frame scroll, used to compute scroll speed.
     */
    private var lastSeekTimeStamp = 0L
    private var currentSelectSlot: NLETrackSlot? = null
    private var nleModel: NLEModel? = null
    private var nleMainTrack: NLETrack? = null


    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(R.layout.track_pannel_main_video_layout, this)

        // Resets the frame duration to the value that matches scale 1.0, since FRAME_DURATION is
        // shared configuration that updateScale changes.
        TrackConfig.FRAME_DURATION = 1000
        findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setTimelineScale(TrackConfig.PX_MS)
        findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setScaleGestureDetector(
            ScaleGestureDetector(
                scaleListener
            )
        )

        // First access to the lazy videoFrameCache happens here, which builds it with this panel's
        // coroutine context.
        videoTrackHolder = VideoTrackHolder.obtainVideoTrackHolder(videoFrameCache, findViewById(R.id.multiTrack))


        initListener()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases cached thumbnails and their work when the view leaves the window.
        videoFrameCache.release()
    }

    private val scaleListener = object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScale(view: View, detector: ScaleGestureDetector): Boolean {
            // Ignores a pinch that would push past a limit the scale has already reached exactly,
            // so the listener is not told about a zoom that cannot happen.
            if ((scale == 0.1 && detector.scaleFactor < 1.0f)
                || (scale == 10.0 && detector.scaleFactor > 1.0f)
            ) {
                return true
            }
            updateScale(detector.scaleFactor)

            trackPanelActionListener?.onScale(detector.scaleFactor)
            return true
        }

        override fun onScaleBegin(view: View, detector: ScaleGestureDetector): Boolean {
            findViewById<MultiTrackLayout>(R.id.multiTrack).startScale()
            trackPanelActionListener?.onScaleBegin()
            return true

        }

        override fun onScaleEnd(view: View, detector: ScaleGestureDetector) {
            findViewById<MultiTrackLayout>(R.id.multiTrack).endScale()
            trackPanelActionListener?.onScaleEnd()
        }

    }


    /**
     * Runs on the UI thread. It multiplies the scale by the gesture factor, clamps it, and derives
     * the frame duration; for example, scale 2.0 gives FRAME_DURATION 500 and scale 0.1 gives
     * 10000. The track is then resized, and the view is scrolled back to the pixel that matches
     * the unchanged playhead time, so the playhead stays on the same moment while zooming.
     */
    private fun updateScale(factor: Float) {
        runOnUiThread {
            scale *= factor
            if (scale <= 0.1) {
                scale = 0.1
            }
            if (scale >= 10.0) {
                scale = 10.0
            }
            TrackConfig.FRAME_DURATION = (1000 / scale).toInt()
            videoTrackHolder?.setScaleSize(scale)
            findViewById<MultiTrackLayout>(R.id.multiTrack).resizeAdjustLayout()
            if (findViewById<HorizontalScrollContainer>(R.id.scrollContainer).scrollX != (TrackConfig.PX_MS * timestamp).toInt()) {
                findViewById<HorizontalScrollContainer>(R.id.scrollContainer).scrollToHorizontally((timestamp * TrackConfig.PX_MS).toInt())
            }
            // 缩放的时候，需要重新设置缓存
            videoTrackHolder?.updateScrollX(
                findViewById<FrameScroller>(R.id.frameScroller).scrollX,
                false, true
            )

            findViewById<MultiTrackLayout>(R.id.multiTrack).requestLayout()
            // Gives the scroll container the current PX_MS value after the layout has been
            // resized.
            findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setTimelineScale(TrackConfig.PX_MS)
        }
    }

    /**
     * Lazy, so the thumbnail size and coroutine context are read only when the holder first needs
     * the cache.
     */
    private val videoFrameCache: VideoFrameCache by lazy {
        VideoFrameCache(
            coroutineContext, Size(TrackConfig.THUMB_WIDTH, TrackConfig.THUMB_HEIGHT),
            videoFrameCacheCallback(this)
        )
    }

    /**
     * Makes sure the delayed first-model work in updateNLEModel is scheduled only once.
     */
    private var isFirst = true

    private fun initListener() {
        findViewById<FrameScroller>(R.id.frameScroller).setScrollChangeListener { newScrollX, dx ->
            val ct = System.currentTimeMillis()
            // If no scroll has been seen yet, the interval is set to 1 ms so the first speed
            // calculation does not divide by a time since epoch.
            val interval = if (lastSeekTimeStamp == 0L) 1L else ct - lastSeekTimeStamp
            // scroll speed in px per ms and in timeline ms per ms
            val pxSpeed = dx.toFloat() / interval
            // Same speed in timeline milliseconds per real millisecond; for example, dx 30 over 10
            // ms at PX_MS 0.1 gives 300 / 10 = 30.
            val durationSpeed = (dx / TrackConfig.PX_MS) / interval

            // Rounds up to whole milliseconds; scrollX 105 at PX_MS 0.2 gives 525.
            timestamp = ceil((newScrollX.toDouble() / TrackConfig.PX_MS)).toLong()
            lastSeekTimeStamp = System.currentTimeMillis()
            // The listener gets timestamp × 1000, the same scale as slot times, which are divided
            // by 1000 before comparison here.
            trackPanelActionListener?.onVideoPositionChanged(
                SeekInfo(timestamp * 1000, false, 0, pxSpeed, durationSpeed)
            )
            unselectedSlotIfNeeded()
        }


        // Pushes the scroll position to the holder with the flag set, so thumbnails refresh even
        // when nothing else triggers it.
        findViewById<FrameScroller>(R.id.frameScroller).setMustUpdateScrollXListener { scrollX ->
            videoTrackHolder?.updateScrollX(scrollX, true)
        }

        findViewById<HorizontalScrollContainer>(R.id.scrollContainer).setOnScrollStateChangeListener(
            videoFrameScrollListener { newScrollX ->
                val timestamp = (newScrollX / TrackConfig.PX_MS).toLong()
                trackPanelActionListener?.onVideoPositionChanged(
                    SeekInfo(timestamp * 1000)
                )
            }
        )

        findViewById<MultiTrackLayout>(R.id.multiTrack).setMultiTrackListener(multiTrackLayoutListener)
    }

    // TODO updateNLEModel 判断modeId 是否改变
    override fun updateNLEModel(nleModel: NLEModel, mode: Int) {
        // The model and main track are saved at once, before the UI-thread work, so slot lookups
        // see the new model right away.
        this.nleModel = nleModel
        nleMainTrack = nleModel.mainTrack


        nleMainTrack?.let { nleMainTrack ->
            runOnUiThread {

                try {

                    // Rebuilds the main track's thumbnails from the new slots, with frame caching
                    // on.
                    videoTrackHolder?.reloadVideoTrack(nleMainTrack, enableFrameCache = true)


                    // maxEnd is divided by 1000 to get milliseconds, the unit the scroll
                    // container's duration uses here.
                    findViewById<HorizontalScrollContainer>(R.id.scrollContainer).updateTotalDuration(nleMainTrack.maxEnd.toLong() / 1000)

                    if (isFirst) {
                        // Only on the first model, firstModelUpdate runs later on the UI thread
                        // with a delay argument of 100.
                        runOnUiThread(100, firstModelUpdate())
                        isFirst = false
                    }

                } catch (e: Exception) {
                    // A failed reload is logged and swallowed, so the UI keeps whatever track it
                    // showed before.
                    DLog.e(TAG, "update model failed catch exception $e")
                    e.printStackTrace()
                }

            }
        }
    }

    override fun setActionListener(listener: TrackPanelActionListener) {
        this.trackPanelActionListener = listener
        if (currentSelectSlot != null) {
        }
    }

    override fun updatePlayState(playState: PlayPositionState, isFromUser: Boolean) {

        runOnUiThread {
            DLog.d(TAG, "updatePlayState $playState ")
            // Converts the player position to milliseconds, the unit of timestamp.
            val time = (playState.position / 1000)

            // Scrolls only when the pixel position differs, which avoids a redundant scroll for
            // every progress tick.
            if (findViewById<FrameScroller>(R.id.frameScroller).scrollX != (TrackConfig.PX_MS * time).toInt()) {
                findViewById<HorizontalScrollContainer>(R.id.scrollContainer).scrollToHorizontally((time * TrackConfig.PX_MS).toInt())
            }
            // Updates the thumbnails from the frame scroller's actual scrollX, which may differ
            // from the requested pixel after clamping.
            videoTrackHolder?.updateScrollX(findViewById<FrameScroller>(R.id.frameScroller).scrollX)
            timestamp = time

            trackPanelActionListener?.onVideoPositionChanged(
                SeekInfo(timestamp * 1000, false, 0, 0f, 0f, isFromUser)
            )
            unselectedSlotIfNeeded()
        }
    }

    /**
     * When the playhead leaves the selected slot, the selection moves one slot in the direction of
     * the playhead, or is cleared if auto-select is off. For example, if slot 2 spans 4000–6000 ms
     * and the playhead is at 6500, slot 3 is selected if it exists. A timestamp of 0 never changes
     * the selection. Only one step is taken per call, even after a long jump.
     */
    private fun unselectedSlotIfNeeded() {
        val index = findViewById<MultiTrackLayout>(R.id.multiTrack).selectIndex
        if (index != -1 && index >= 0 && nleMainTrack?.sortedSlots.orEmpty().size > index) {
            val currentSlot = nleMainTrack?.sortedSlots?.get(index)!!
            if (timestamp != 0L && (currentSlot.startTime / 1000 > timestamp || currentSlot.measuredEndTime / 1000 < timestamp)) {
                DLog.d("unselectedSlotIfNeeded $timestamp ${currentSlot.startTime / 1000} ${currentSlot.measuredEndTime / 1000} ")
                if (enableAutoSelectNext) {
                    val nextSelectIndex =
                        if (timestamp < currentSlot.startTime / 1000) index - 1 else index + 1
                    if (nextSelectIndex in nleMainTrack!!.sortedSlots.indices) {
                        val nextSlot = nleMainTrack?.sortedSlots?.get(nextSelectIndex)!!
                        selectSlot(nextSlot)
                    }
                } else {
                    unSelectCurrentSlot()
                }
            }
        }
    }

    private var enableAutoSelectNext = true
    /**
     * Clears the selection on both the main track and the sub-track group, and forgets the
     * selected slot.
     */
    override fun unSelectCurrentSlot() {
        videoTrackHolder?.selectSlot(-1)
        findViewById<TrackGroup>(R.id.subTrackGroup).resetSelected()

        currentSelectSlot = null
    }

    override fun selectCurrentSlot(style: TrackStyle) {
    }

    /**
     * Finds the slot whose inclusive range contains the playhead. Because the loop does not stop
     * at the first match, the later slot wins at a shared boundary. If nothing matches, it returns
     * index -1 and no slot.
     */
    override fun getCurrentSlotInfo(): CurrentSlotInfo {
        var index = -1
        var curSlot: NLETrackSlot? = null
        nleMainTrack?.sortedSlots?.forEachIndexed { idx, slot ->
            if (slot.startTime / 1000 <= timestamp && slot.measuredEndTime / 1000 >= timestamp) {
                index = idx
                curSlot = slot
            }
        }
        return CurrentSlotInfo(index, curSlot, timestamp * 1000)
    }

    override fun compressSubTrack(compress: Boolean) {
    }

    override fun selectSlot(nleTrackSlot: NLETrackSlot, style: TrackStyle) {
        runOnUiThread {
            DLog.d(TAG, "selectSlot $nleTrackSlot")
            // The slot is saved before the track lookup, so it stays current even if no track is
            // found and the holder is not updated.
            this.currentSelectSlot = nleTrackSlot
            nleModel?.let { model ->
                val nleTrack = model.getTrackBySlot(nleTrackSlot) ?: getTrackByVideoEffect(
                    model, nleTrackSlot
                )
                if (nleTrack == null) {
                    return@runOnUiThread
                }
                // Passes the slot's index inside its own track, which may be a video-effect track
                // and not the main track.
                videoTrackHolder?.selectSlot(nleTrack.getSlotIndex(nleTrackSlot))
            }
        }
    }

    override fun unSelectTransition() {
    }

    override fun setCoverImage(bitmap: Bitmap) {
    }

    override fun switchUIState(state: TrackState) {
    }

    override fun setActive(booleanActive: Boolean) {

    }

    /**
     * Tells the listener whether CLIP editing is active for the selected slot's track. The style
     * is then applied to the main-track holder for video tracks, or to the sub-track group for any
     * other track type.
     */
    override fun setSelectTrackStyle(style: TrackStyle) {
        currentSelectSlot?.let { slot ->
            val selectTrack = nleModel?.getTrackBySlot(slot) ?: return
            if (style === TrackStyle.CLIP) {
                trackPanelActionListener?.switchPreviewEditType(true, selectTrack)
            } else {
                trackPanelActionListener?.switchPreviewEditType(false, selectTrack)
            }
            if (selectTrack.nleTrackType() == NLETrackType.VIDEO) {
                videoTrackHolder?.setSelectSlotStyle(style)
            } else {
                (findViewById<TrackGroup>(R.id.subTrackGroup)).setSelectSegmentStyle(style)
            }
        }
    }

    override fun getSelectTrackStyle(track: NLETrack?): TrackStyle {
        val slot = currentSelectSlot ?: return TrackStyle.NONE
        // A track passed by the caller is used instead of looking one up from the selected slot;
        // with no selection, the result is NONE.
        val selectTrack = track ?: nleModel?.getTrackBySlot(slot) ?: return TrackStyle.NONE
        return if (selectTrack.nleTrackType() == NLETrackType.VIDEO) {
            (findViewById<MultiTrackLayout>(R.id.multiTrack)).getSelectedTrackStyle()
        } else {
            (findViewById<TrackGroup>(R.id.subTrackGroup)).getSelectSegmentStyle()
        }
    }

    override fun startRecordAudio(position: Long, recordLayer: Int) {
    }

    override fun stopRecordAudio() {
    }

    override fun updateRecordWavePoint(recordWavePoints: MutableList<Float>) {
    }

    override fun adjustAnimation(animation: NLEVideoAnimation) {
    }

    private val multiTrackLayoutListener = object : MultiTrackLayout.MultiTrackListener {
        override fun onDragStart(slot: NLETrackSlot) {
            trackPanelActionListener?.onMainTrackDragBegin()
        }

        override fun onDragComplete(slot: NLETrackSlot, fromIndex: Int, targetIndex: Int) {
            // When a drag ends where it started, the current model is reloaded to put the dragged
            // view back in place; otherwise the move is reported. Drag end is reported in both
            // cases.
            if (fromIndex == targetIndex) {
                // 没有改变位置，还原当前model
                nleModel?.let { updateNLEModel(it) }
            } else {
                trackPanelActionListener?.onMainTrackMoveSlot(slot, fromIndex, targetIndex)
            }
            trackPanelActionListener?.onMainTrackDragEnd(fromIndex, targetIndex)
        }

        override fun onStartAndDuration(
            slot: NLETrackSlot, start: Int, duration: Int, side: Int
        ) {
            trackPanelActionListener?.onStartAndDuration(slot, start, duration, side)
        }

        override fun onSegmentClick(slot: NLETrackSlot, index: Int) {
            TODO("Not yet implemented")
        }

        override fun onTransitionClick(slot: NLETrackSlot, nextSlot: NLETrackSlot) {
            trackPanelActionListener?.onTransitionClick(slot, nextSlot)
        }


        override fun onKeyFrameSelect(frameId: NLETrackSlot?) {
            trackPanelActionListener?.onKeyframeSelected(frameId)
        }

        override fun onKeyFrameDeselect() {
            trackPanelActionListener?.onKeyframeSelected(null)
        }

        override fun onKeyFrameClick(playHead: Long) {
            // The key frame time is in milliseconds, so it is multiplied by 1000 and treated as a
            // user seek through updatePlayState.
            updatePlayState(PlayPositionState(playHead * 1000, false, false), true)
        }

        override fun getCurrentKeyframe(): NLETrackSlot? {
            return trackPanelActionListener?.getSelectedKeyframe()
        }

        override fun scrollBy(x: Int, y: Int, invokeChangeListener: Boolean, disablePruneX: Boolean, disablePruneY: Boolean) {
            findViewById<HorizontalScrollContainer>(R.id.scrollContainer).scrollBy(x, y, invokeChangeListener, disablePruneX, disablePruneY)
        }

        override fun getParentScrollX(): Int {
            // Reports the frame scroller's offset, the same offset used to place thumbnails, and
            // not the outer container's.
            return findViewById<FrameScroller>(R.id.frameScroller).scrollX
        }

        override fun assignMaxScrollX(maxScrollX: Int) {
        }

        override fun smoothScrollHorizontallyBy(x: Int, invokeChangeListener: Boolean) {
            findViewById<HorizontalScrollContainer>(R.id.scrollContainer).smoothScrollHorizontallyBy(x, invokeChangeListener)
        }

        override fun shouldDrawIcon(): Boolean {
            return true
        }

        override fun onDeselectSegment() {
        }

    }

}
