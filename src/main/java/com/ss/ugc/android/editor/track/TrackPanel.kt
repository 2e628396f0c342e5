/*
 * Keeps the play head time as timestamp in ms and converts between it, scroll pixels (through
 * TrackConfig.PX_MS) and the µs values the model and listeners use. Scroll callbacks from the
 * frame scroller and play positions from updatePlayState both set timestamp, pass the scroll
 * offset to the controller through innerListener, and report a seek to the editor through
 * actionListener. The saved selectState is applied again when sub tracks are replaced, and the
 * style getter and setter read it. Until both listeners are set, the calls made through them are
 * skipped.
 */
package com.ss.ugc.android.editor.track

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.nle.editor_jni.NLEVideoAnimation
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.track.data.SubTrackTypeState
import com.ss.ugc.android.editor.track.data.TrackPanelSelectState
import com.ss.ugc.android.editor.track.fuctiontrack.MultiTrackAdapter
import com.ss.ugc.android.editor.track.fuctiontrack.TrackGroup
import com.ss.ugc.android.editor.track.widget.FrameScroller
import com.ss.ugc.android.editor.track.widget.HorizontalScrollContainer
import com.ss.ugc.android.editor.track.widget.MultiTrackLayout
import com.ss.ugc.android.editor.track.widget.TimeRulerView
import com.ss.ugc.android.editor.track.widget.TrackConfig
import com.ss.ugc.android.editor.track.widget.TrackStyle
import com.ss.ugc.android.editor.track.widget.TrackTimeLinePainter
import com.ss.ugc.android.editor.track.widget.drop.FrameGet
import com.ss.ugc.android.editor.track.widget.drop.PipTrackLine
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * The editor's multi-track timeline: time ruler, main track, folded sub track lines and the sub
 * track group under a fixed play head in the middle. Scrolling by hand seeks (onVideoPositionChanged
 * with isFromUser); a play position from the player scrolls it. A pinch changes the scale between
 * 0.1 and 10. MultiTrackController binds it to the TrackPanelViewModel.
 */
class TrackPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ITrackPanel {

    /**
     * Changed only by updateScale; starts at 1.0 and stays within 0.1..10.
     */
    var scale = 1.0
        private set

    /**
     * Its audioTrackAdapter holds the recording flag and the wave points that stopRecordAudio and
     * updateRecordWavePoint work on.
     */
    val multiTrackAdapter = MultiTrackAdapter()

    /**
     * Editor side: receives seeks, sub slot moves and edit type switches.
     */
    private var actionListener: TrackPanelActionListener? = null
    /**
     * Controller side: receives scroll offsets, scale changes and unselect requests.
     */
    private var innerListener: TrackPanelInnerListener? = null
    /**
     * Play head time in ms; every listener call multiplies it by 1000 to give µs.
     */
    private var timestamp = 0L
    /**
     * Wall-clock ms of the previous scroll callback, 0 before the first one; it turns scroll
     * deltas into speeds.
     */
    private var lastScrollTime = 0L
    private var isActivePanel = true
    private var isDragging = false
    private var maxTime = 0L
    private var maxMainTrackTime = 0L
    /**
     * Last limit given to tryRefreshLimitBg, in ms.
     */
    private var limitEnd = 0L
    /**
     * Receives the name of the picture-in-picture slot under the play head when its folded line is
     * tapped.
     */
    private var onDropClick: ((String) -> Unit)? = null
    /**
     * These callbacks stay null until their setters run, so clicks and drags before that do
     * nothing.
     */
    private var onClickNullAudioTrack: (() -> Unit)? = null
    private var onClickAddMedia: (() -> Unit)? = null
    private var onSubSlotDragBegin: ((NLETrackSlot?) -> Unit)? = null
    private var onSubSlotDragEnd: ((NLETrackSlot?) -> Unit)? = null
    /**
     * Tracks searched when the folded picture-in-picture line is tapped; empty until setDropTrack.
     */
    private var dropTracks: List<NLETrack> = emptyList()
    private var dropFrameGet: FrameGet? = null
    /**
     * Last selection from setSelectState; null before any selection, which makes the style getter
     * return NONE and the style setter do nothing.
     */
    private var selectState: TrackPanelSelectState? = null

    private val scrollContainer: HorizontalScrollContainer
    private val frameScroller: FrameScroller
    private val multiTrack: MultiTrackLayout
    private val subTrackGroup: TrackGroup
    private val tvMute: TextView
    private val nullAudioTrack: TextView
    private val ivCover: ImageView
    private val playHead: View
    private val timeRuler: TimeRulerView

    init {
        // Sets the shared application context first, before the layout's child views are created.
        TrackSdk.init(context.applicationContext)
        // Attaches the layout to this view, so the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.track_panel_layout, this, true)
        scrollContainer = findViewById(R.id.scrollContainer)
        frameScroller = findViewById(R.id.frameScroller)
        multiTrack = findViewById(R.id.multiTrack)
        subTrackGroup = findViewById(R.id.subTrackGroup)
        tvMute = findViewById(R.id.tvMute)
        nullAudioTrack = findViewById(R.id.tvAddAudio)
        ivCover = findViewById(R.id.ivVideoCover)
        playHead = findViewById(R.id.playHead)
        timeRuler = findViewById(R.id.timeRuler)
        // Gives the scroll container the current px per ms; updateScale sets it again after
        // zooming.
        scrollContainer.setTimelineScale(TrackConfig.PX_MS)

        // Runs on each scroll of the frame scroller: derives the play head time from the offset
        // and asks the editor to seek there, marked as coming from the user.
        frameScroller.setScrollChangeListener { newScrollX, dx ->
            val now = System.currentTimeMillis()
            // At least 1 ms, so the speed divisions below never divide by zero; the first callback
            // uses 1 ms.
            val interval = if (lastScrollTime == 0L) 1L else maxOf(1L, now - lastScrollTime)
            lastScrollTime = now
            // Rounds up to whole ms: if PX_MS were 0.3, scrollX 10 gives ceil(33.3) = 34 ms.
            timestamp = ceil(newScrollX / TrackConfig.PX_MS.toDouble()).toLong()
            innerListener?.updateScrollX(newScrollX, false, false)
            // speed is px per wall-clock ms and speedUrgent divides it by PX_MS, giving timeline
            // ms per ms; e.g. dx 30 px over 10 ms gives speed 3.
            actionListener?.onVideoPositionChanged(
                SeekInfo(timestamp * 1000, false, 0, dx.toFloat() / interval, dx / TrackConfig.PX_MS / interval, true)
            )
            // Hands the new time to the controller, which may clear the current selection.
            innerListener?.unSelectSlotIfNeed(timestamp)
        }
        // Unlike the scroll listener, this only passes the offset to the controller, with
        // onlyRefreshFile true, and asks for no seek.
        frameScroller.setMustUpdateScrollXListener { scrollX ->
            innerListener?.updateScrollX(scrollX, true, false)
        }
        // Forwards a sub slot move and adds the current play head time in µs as curPosition.
        subTrackGroup.moveListener = { fromLayer, toLayer, slot, newStart, newDuration, isInsert ->
            actionListener?.onMove(fromLayer, toLayer, slot, newStart, timestamp * 1000, newDuration, isInsert)
        }
        subTrackGroup.dragBeginListener = { onSubSlotDragBegin?.invoke(it) }
        subTrackGroup.dragEndListener = { onSubSlotDragEnd?.invoke(it) }
        nullAudioTrack.setOnClickListener { onClickNullAudioTrack?.invoke() }
        // A theme icon for add-media replaces the button's background and clears its text; without
        // one the layout's look stays.
        findViewById<TextView>(R.id.tvAddMedia).apply {
            ThemeStore.trackUIConfig.addMediaCustomIcon?.let {
                setBackgroundResource(it)
                text = ""
            }
            setOnClickListener { onClickAddMedia?.invoke() }
        }
    }

    fun setInnerListener(listener: TrackPanelInnerListener) {
        innerListener = listener
    }

    fun setTrackPanelActionListener(listener: TrackPanelActionListener) {
        actionListener = listener
    }

    /**
     * Same as setTrackPanelActionListener.
     */
    override fun setActionListener(listener: TrackPanelActionListener) {
        setTrackPanelActionListener(listener)
    }

    fun getCurTimeStamp(): Long = timestamp

    /** Multiplies the scale by [factor] (kept in 0.1..10) and keeps the play head on its time. */
    fun updateScale(factor: Float) {
        // Example: scale 8 times factor 2 gives 16, which is clamped to 10.
        scale = (scale * factor).coerceIn(0.1, 10.0)
        // A shared TrackConfig field, so every view reading it sees the change: scale 2 gives 500
        // and scale 0.1 gives 10000.
        TrackConfig.FRAME_DURATION = (1000 / scale).toInt()
        scrollContainer.setTimelineScale(TrackConfig.PX_MS)
        innerListener?.setScaleSize(scale)
        multiTrack.resizeAdjustLayout()
        // Scrolls so that the unchanged timestamp sits under the play head at the new px per ms,
        // then passes the resulting offset to the controller with mustRefresh true.
        scrollContainer.scrollToHorizontally((timestamp * TrackConfig.PX_MS).roundToInt())
        innerListener?.updateScrollX(frameScroller.scrollX, false, true)
        subTrackGroup.requestLayout()
        refreshUI()
    }

    /**
     * Truncates the µs position to ms (1,234,567 µs gives 1234 ms) and scrolls only when the
     * offset differs.
     */
    override fun updatePlayState(playState: PlayPositionState, isFromUser: Boolean) {
        val time = playState.position / 1000
        val x = (time * TrackConfig.PX_MS).roundToInt()
        if (frameScroller.scrollX != x) scrollContainer.scrollToHorizontally(x)
        // Set after the scroll, so if the scroll fires the scroll listener, its rounded-up time is
        // replaced by the player's time.
        timestamp = time
        innerListener?.updateScrollX(frameScroller.scrollX, false, false)
        // Reports the position back with zero speeds, the player's isPlaying flag and the caller's
        // isFromUser.
        actionListener?.onVideoPositionChanged(SeekInfo(timestamp * 1000, playState.isPlaying, 0, 0f, 0f, isFromUser))
        innerListener?.unSelectSlotIfNeed(timestamp)
    }

    fun setTimeState(maxTime: Long, maxMainTrackTime: Long) {
        this.maxTime = maxTime
        this.maxMainTrackTime = maxMainTrackTime
        subTrackGroup.maxTime = maxTime
        subTrackGroup.maxMainTrackTime = maxMainTrackTime
        // maxTime is divided by 1000 here, the same µs-to-ms step used elsewhere in this class.
        scrollContainer.updateTotalDuration(maxTime / 1000)
    }

    /** The end (ms) past which the timeline is drawn as unused. */
    fun tryRefreshLimitBg(limitMs: Long) {
        // An equal limit returns early, so repeated calls with the same value cause no redraw.
        if (limitEnd == limitMs) return
        limitEnd = limitMs
        invalidate()
    }

    /**
     * Unlike refreshTracks, applies the saved selection again after the sub track group gets its
     * new tracks.
     */
    fun setSubTrackState(tracks: List<NLETrack>) {
        subTrackGroup.setTracks(tracks)
        selectState?.let { applySubSelection(it) }
    }

    fun refreshTracks(tracks: List<NLETrack>) {
        subTrackGroup.setTracks(tracks)
    }

    /**
     * Stores the tracks for the tap lookup in setOnDropClick and hands them to the folded
     * picture-in-picture line.
     */
    fun setDropTrack(tracks: List<NLETrack>, frameGet: FrameGet, maxTime: Long) {
        dropTracks = tracks
        dropFrameGet = frameGet
        findViewById<PipTrackLine>(R.id.pipTinySnapView).setTrackList(tracks)
    }

    fun setOnDropClick(onClick: (String) -> Unit) {
        onDropClick = onClick
        findViewById<PipTrackLine>(R.id.pipTinySnapView).setOnClickListener {
            // Takes the first slot whose µs range holds the play head, both ends included; at 2000
            // ms a slot from 1,500,000 to 2,000,000 µs matches. With no match, or a slot without a
            // name, no callback runs.
            val slot = dropTracks.flatMap { it.slots }.firstOrNull { timestamp * 1000 in it.startTime..it.measuredEndTime }
            slot?.name?.let { name -> onDropClick?.invoke(name) }
        }
    }

    fun setMuteState(mute: Boolean) {
        tvMute.isSelected = mute
        tvMute.setText(if (mute) R.string.track_unmute_original else R.string.track_mute_original)
    }

    fun setMuteEnable(enable: Boolean) {
        tvMute.isEnabled = enable
        // A disabled button shows at 40% opacity.
        tvMute.alpha = if (enable) 1f else 0.4f
    }

    fun enableTrackPanelButton(enable: Boolean) {
        tvMute.isClickable = enable
        nullAudioTrack.isClickable = enable
    }

    fun setPlayHeadLength(length: Int) {
        // The play head spans the given length plus the main track's top offset.
        playHead.layoutParams = playHead.layoutParams.apply { height = length + resources.getDimensionPixelSize(R.dimen.track_main_top) }
    }

    fun setPlayHeadWidth(width: Int, radius: Float) {
        playHead.layoutParams = playHead.layoutParams.apply { this.width = width }
    }

    /** Shows or hides the sub track rows for a mode. */
    fun switchUIState(state: SubTrackTypeState) {
        // Only NORMAL shows the folded lines for text, sticker and picture-in-picture; the music
        // line is hidden and the sub track group shown in every state.
        val folded = state.trackState == TrackState.NORMAL
        findViewById<PipTrackLine>(R.id.textTinySnapView).visibility = if (folded) VISIBLE else GONE
        findViewById<PipTrackLine>(R.id.stickerTinySnapView).visibility = if (folded) VISIBLE else GONE
        findViewById<PipTrackLine>(R.id.pipTinySnapView).visibility = if (folded) VISIBLE else GONE
        findViewById<PipTrackLine>(R.id.musicTinySnapView).visibility = GONE
        subTrackGroup.visibility = VISIBLE
    }

    /**
     * Does nothing; the SubTrackTypeState overload above does the work.
     */
    override fun switchUIState(state: TrackState) {}

    fun showOrHideNullAudioTrack(show: Boolean) {
        nullAudioTrack.visibility = if (show) VISIBLE else GONE
    }

    fun setOnClickNullAudioTrack(onClick: () -> Unit) {
        onClickNullAudioTrack = onClick
    }

    /** The add-media button at the main track's end. */
    fun setOnClickAddMedia(onClick: () -> Unit) {
        onClickAddMedia = onClick
    }

    fun setOnClickCover(onClick: () -> Unit) {
        ivCover.setOnClickListener { onClick() }
    }

    fun setSelectState(state: TrackPanelSelectState) {
        // Saves the state, applies it to the sub track group, then tells the editor whether the
        // preview edits a clip, but only when both a slot and a track are set.
        selectState = state
        applySubSelection(state)
        val track = state.track
        if (state.slot != null && track != null) {
            actionListener?.switchPreviewEditType(state.editType == TrackStyle.CLIP, track)
        }
    }

    private fun applySubSelection(state: TrackPanelSelectState) {
        // A main track selection, or no slot at all, clears the sub track selection; otherwise the
        // sub slot is selected with the state's edit type.
        if (state.updateMainTrack || state.slot == null) subTrackGroup.resetSelected()
        else subTrackGroup.selectSlot(state.slot, state.editType)
    }

    fun setDragState(dragging: Boolean) {
        isDragging = dragging
    }

    /**
     * Relays out and redraws the main track, the sub track group and the ruler; updateScale calls
     * it last.
     */
    fun refreshUI() {
        multiTrack.requestLayout()
        multiTrack.invalidateSegments()
        subTrackGroup.requestLayout()
        timeRuler.invalidate()
    }

    fun setTimeLinePainter(painter: TrackTimeLinePainter) {
        timeRuler.painter = painter
    }

    fun setTextLineColor(color: Int) = findViewById<PipTrackLine>(R.id.textTinySnapView).setLineColor(color)

    fun setMusicLineColor(color: Int) = findViewById<PipTrackLine>(R.id.musicTinySnapView).setLineColor(color)

    fun setStickerLineColor(color: Int) = findViewById<PipTrackLine>(R.id.stickerTinySnapView).setLineColor(color)

    fun setOnSubSlotDragBegin(listener: (NLETrackSlot?) -> Unit) {
        onSubSlotDragBegin = listener
    }

    fun setOnSubSlotDragEnd(listener: (NLETrackSlot?) -> Unit) {
        onSubSlotDragEnd = listener
    }

    fun setCanMoveOutOfMainVideo(can: Boolean) {
        subTrackGroup.canMoveOutOfMainVideo = can
    }

    fun setCanMoveOutOfVideo(can: Boolean) {
        subTrackGroup.canMoveOutOfVideo = can
    }

    /** How near (ms) the play head must be to a keyframe to land on it: 8 dp at the current scale. */
    fun getKeyframeTimeRange(): Long = (resources.getDimensionPixelSize(R.dimen.track_keyframe_range) / TrackConfig.PX_MS).toLong()

    override fun setActive(booleanActive: Boolean) {
        isActivePanel = booleanActive
        // An inactive panel is drawn at half opacity.
        alpha = if (booleanActive) 1f else 0.5f
    }

    override fun unSelectCurrentSlot() {
        innerListener?.unSelectSlot()
    }

    override fun selectCurrentSlot(style: TrackStyle) {
        subTrackGroup.setSelectSegmentStyle(style)
    }

    override fun getCurrentSlotInfo(): CurrentSlotInfo {
        val slots = multiTrack.slots
        var index = -1
        var slot: NLETrackSlot? = null
        // Keeps the last slot whose ms range holds timestamp, both ends included, so at a cut
        // where one slot ends and the next starts the later slot wins; with no match index stays
        // -1 and slot null.
        slots.forEachIndexed { i, s ->
            if (s.startTime / 1000 <= timestamp && timestamp <= s.measuredEndTime / 1000) {
                index = i
                slot = s
            }
        }
        return CurrentSlotInfo(index, slot, timestamp * 1000)
    }

    override fun compressSubTrack(compress: Boolean) {
        subTrackGroup.compress(compress)
    }

    override fun selectSlot(nleTrackSlot: NLETrackSlot, style: TrackStyle) {
        subTrackGroup.selectSlot(nleTrackSlot, style)
    }

    override fun unSelectTransition() {
        multiTrack.invalidateSegments()
    }

    override fun setCoverImage(bitmap: Bitmap) {
        ivCover.setImageBitmap(bitmap)
        ivCover.visibility = VISIBLE
    }

    override fun setSelectTrackStyle(style: TrackStyle) {
        // Without a saved selection nothing changes; a main video track selection restyles the
        // main track's selected index, and any other selection restyles the sub track group.
        val state = selectState ?: return
        if (state.track?.trackType == NLETrackType.VIDEO && state.updateMainTrack) multiTrack.setSelected(multiTrack.selectIndex, style)
        else subTrackGroup.setSelectSegmentStyle(style)
    }

    override fun getSelectTrackStyle(track: NLETrack?): TrackStyle {
        // The track argument is not read; the style comes from the main track or the sub track
        // group, depending on the saved selection.
        val state = selectState ?: return TrackStyle.NONE
        return if (state.updateMainTrack) multiTrack.getSelectedTrackStyle() else subTrackGroup.getSelectSegmentStyle()
    }

    override fun startRecordAudio(position: Long, recordLayer: Int) {
        // Scrolls the recording start, given in µs, under the play head: 3,000,000 µs is 3000 ms
        // times PX_MS, rounded.
        scrollContainer.scrollToHorizontally((position / 1000f * TrackConfig.PX_MS).roundToInt())
    }

    override fun stopRecordAudio() {
        // Clears the recording flag, so later updateRecordWavePoint calls return early.
        multiTrackAdapter.audioTrackAdapter.setRecord(false)
    }

    override fun updateRecordWavePoint(recordWavePoints: MutableList<Float>) {
        val adapter = multiTrackAdapter.audioTrackAdapter
        // Ignores points unless recording; each call replaces the whole list rather than
        // appending, then redraws the sub tracks.
        if (!adapter.isRecording) return
        adapter.recordWavePoints.clear()
        adapter.recordWavePoints.addAll(recordWavePoints)
        subTrackGroup.invalidate()
    }

    override fun adjustAnimation(animation: NLEVideoAnimation) {
        multiTrack.invalidateSegments()
    }
}
