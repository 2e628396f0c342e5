/*
 * Shows the beat markers of the selected audio slot and lets the user add or remove a beat at the
 * playhead, or request automatic beats. Button taps go to AudioBeatsViewModel, and its beat-state
 * and loading LiveData drive the button highlights, the marker strip and a waiting dialog.
 * Scrolling the strip turns pixels into a timeline position, sends it to the track panel and looks
 * for a beat near it; the match decides whether the add button adds or removes. playPosition,
 * prePlayPosition, select and timelineScale are shared by the scroll, pinch-zoom and click paths.
 * The beats are saved and the tracks redrawn when the view is destroyed.
 */
package com.ss.ugc.android.editor.main.bottom.panel.audio

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.fragment.BasePanelFragment
import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.ss.ugc.android.editor.components.base.api.ITrackService
import com.ss.ugc.android.editor.components.base.data.LoadingState
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.done
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.audio.view.AudioBeatScroller
import com.ss.ugc.android.editor.track.PlayPositionState
import com.ss.ugc.android.editor.track.control.AudioBeatModel
import com.ss.ugc.android.editor.track.extension.getAudioDuration
import com.ss.ugc.android.editor.track.extension.getSourceTimeRange
import com.ss.ugc.android.editor.track.extension.getTargetTimeRange
import com.ss.ugc.android.editor.track.utils.SizeUtil
import com.ss.ugc.android.editor.track.widget.HorizontalScrollContainer
import com.ss.ugc.android.editor.track.widget.ScaleGestureDetector
import com.ss.ugc.android.editor.track.widget.TrackConfig
import com.volcengine.ckbase.widget.LoadingDialog
import kotlin.math.abs

class AudioBeatsFragmentPanel : BasePanelFragment(), View.OnClickListener {

    private val viewModel by lazy {
        AudioBeatsViewModel.get(this)
    }

    val nleEditorContext: NLEEditorContext by lazy {
        ContextProvider.get(requireActivity())
    }

    private val waitingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    private lateinit var beatScroller: AudioBeatScroller

    private lateinit var scrollContainer: HorizontalScrollContainer
    private lateinit var btnAudioBeatOne: View
    private lateinit var btnAudioBeatTwo: View
    private lateinit var btnClear: View
    private lateinit var btnAddBeta: TextView
    /**
     * Matched beat value as stored in the beat list, in source time; null means no beat is near
     * the playhead, so the button adds one.
     */
    private var select: Long? = null

    private var playPosition: Long = 0
    /**
     * Previous position; updateSelected compares it with playPosition to tell scroll direction.
     */
    private var prePlayPosition: Long = 0
    private var trackService: ITrackService? = CKServiceProvider.trackService
    /**
     * Pixels per time unit; starts at TrackConfig.PX_US and is replaced by the pinch handler.
     */
    private var timelineScale: Float = TrackConfig.PX_US
    override fun getContentViewLayoutId(): Int {
        return R.layout.btm_panel_audio_beats
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val panelName = getString(R.string.ck_panel_audio_beats)
        setPanelName(panelName)

        btnAudioBeatOne = findViewById(R.id.aiBeatsOne)
        btnAudioBeatTwo = findViewById(R.id.aiBeatsTwo)
        btnClear = findViewById(R.id.btnClear)
        btnAddBeta = findViewById(R.id.btnAddBeta)
        btnAddBeta.setOnClickListener(this)
        btnClear.setOnClickListener(this)

        btnAudioBeatOne.setOnClickListener(this)
        btnAudioBeatTwo.setOnClickListener(this)

        scrollContainer = view.findViewById(R.id.scMusicBeat)
        setupScaleListener(scrollContainer)

        beatScroller = view.findViewById(R.id.absAudioBeat)
        // Pixel offset becomes a timeline position, e.g. target start 2,000,000, scrollX 150,
        // scale 0.0001 gives 3,500,000; prePlayPosition is set equal first, so updateSelected
        // takes its first-match branch.
        beatScroller.setScrollChangeListener { scrollX, _ ->
            viewModel.nleEditorContext.selectedTrackSlot?.run {
                playPosition = getTargetTimeRange().start + (scrollX / timelineScale).toLong()
                prePlayPosition = playPosition
                updateSelected(playPosition)
                trackService?.multiTrackController?.trackPanel?.updatePlayState(PlayPositionState(playPosition), true)
                DLog.d("audio beat scroll changed， position:${playPosition}")
            }
        }

        // With no selected slot the strip gets no data and the button state is left unset.
        viewModel.nleEditorContext.selectedTrackSlot?.let { updateView(it) }

        // The model picks which auto-beat button is highlighted and which one btnClear is
        // circle-anchored to; any other model hides btnClear. The beat list is passed to the strip
        // in every case.
        viewModel.curBeatStateLiveData.observe(viewLifecycleOwner, {
            when (it.model) {
                AudioBeatModel.BEAT_MODEL_I -> {
                    btnClear.visibility = View.VISIBLE
                    val params: ConstraintLayout.LayoutParams =
                        btnClear.layoutParams as ConstraintLayout.LayoutParams
                    params.circleConstraint = btnAudioBeatOne.id
                    btnClear.layoutParams = params
                    btnAudioBeatOne.setBackgroundResource(R.drawable.item_bg_button_selected)
                    btnAudioBeatTwo.background = null
                }
                AudioBeatModel.BEAT_MODEL_II -> {
                    btnClear.visibility = View.VISIBLE
                    val params: ConstraintLayout.LayoutParams =
                        btnClear.layoutParams as ConstraintLayout.LayoutParams
                    params.circleConstraint = btnAudioBeatTwo.id
                    btnClear.layoutParams = params
                    btnAudioBeatOne.background = null
                    btnAudioBeatTwo.setBackgroundResource(R.drawable.item_bg_button_selected)
                }
                else -> {
                    btnClear.visibility = View.GONE
                    btnAudioBeatOne.background = null
                    btnAudioBeatTwo.background = null
                }
            }
            beatScroller.setBeatData(it.beats)
        })

        // The dialog is shown on Loading and dismissed on Failed or Success; a successful but
        // empty result also shows a toast.
        viewModel.loadingState.observe(viewLifecycleOwner, { state ->
            when (state) {
                is LoadingState.Failed -> {
                    Toaster.show(R.string.ck_tips_auto_audio_beats_failed)
                    waitingDialog.dismiss()
                }
                is LoadingState.Loading -> {
                    waitingDialog.show()
                }
                is LoadingState.Success -> {
                    val beats = state.value
                    if (beats.isEmpty()) {
                        Toaster.show(R.string.ck_tips_auto_audio_beats_empty)
                    }
                    waitingDialog.dismiss()
                }
            }
        })

        viewModel.nleEditorContext.selectedTrackSlot?.let { updateView(it) }
    }

    /**
     * Applies the current scale and the audio duration, loads the slot into the strip, then resets
     * prePlayPosition to the slot's target start and matches a beat there.
     */
    fun updateView(slot: NLETrackSlot) {
        slot.run {
            scrollContainer.setTimelineScale(timelineScale)
            scrollContainer.updateTotalDuration(getAudioDuration())
            beatScroller.setData(this)
            prePlayPosition = getTargetTimeRange().start
            updateSelected(prePlayPosition)
        }
    }

    /**
     * Keeps the strip and the selection in step with a position, then stores it as the previous
     * one.
     */
    private fun playing(position: Long) {
        updateSelected(position)
        scroll(position)
        prePlayPosition = position
    }

    /**
     * Inverse of the scroll-listener conversion, e.g. position 3,500,000, target start 2,000,000,
     * scale 0.0001 gives scrollX 150.
     */
    private fun scroll(position: Long) {
        viewModel.nleEditorContext.selectedTrackSlot?.run {
            val time = position - getTargetTimeRange().start
            val scrollX = (time * timelineScale).toInt()
            scrollContainer.scrollToHorizontally(scrollX)
        }
    }

    /**
     * Stores p as playPosition and sets select to the beat, if any, whose timeline time lies
     * within a 5.5 dp tolerance of it.
     */
    private fun updateSelected(p: Long) {
        playPosition = p
        viewModel.nleEditorContext.selectedTrackSlot?.run {
            // Checks whether a beat (in source time) lies within range of the given timeline position
            fun isBeatInTime(range: Float, position: Long): (Long) -> Boolean = { beat ->
                val beatTime =
                    getTargetTimeRange().start + ((beat - getSourceTimeRange().start) / absSpeed).toLong()
                abs(beatTime - position) <= range
            }

            // Beat mapping example: source start 1,000,000, beat 3,000,000, absSpeed 2 gives
            // target start + 1,000,000.
            var matchedIndex: Long? = null
            viewModel.curBeatStateLiveData.value?.beats?.let { beats ->
                val range =
                    SizeUtil.dp2px(5.5F) / timelineScale
                // The tolerance is 5.5 dp turned into time, e.g. 16 px at scale 0.0001 gives
                // 160,000.
                val inPosFun = isBeatInTime(range, playPosition)
                // If the position did not move forward, the first matching beat in list order
                // wins; if it moved forward, the last one does.
                if (prePlayPosition >= playPosition) {
                    for (i in beats) {
                        val inPos = inPosFun.invoke(i)
                        if (inPos) {
                            matchedIndex = i
                            break
                        }
                    }
                } else {
                    for (i in beats) {
                        val inPos = inPosFun.invoke(i)
                        if (inPos) {
                            matchedIndex = i
                        }
                    }
                }
            }
            // Null when there is no beat list or no beat in range.
            select = matchedIndex
            updateSelectedText()
        }
    }

    /**
     * The button label and the strip highlight both follow select.
     */
    private fun updateSelectedText() {
        val resId = if (select == null) {
            R.string.ck_text_add_beat
        } else {
            R.string.ck_text_remove_beat
        }
        btnAddBeta.text = getString(resId)
        beatScroller.setSelectBeat(select)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.aiBeatsOne -> {
                viewModel.sampleBeats(AudioBeatModel.BEAT_MODEL_I)
            }
            R.id.aiBeatsTwo -> {
                viewModel.sampleBeats(AudioBeatModel.BEAT_MODEL_II)
            }
            R.id.btnClear -> {
                // Clears the auto beats in the view model and drops the local selection so the
                // button reverts to adding.
                viewModel.clearAutoBeats()
                select = null
                updateSelectedText()
            }
            R.id.btnAddBeta -> {
                if (select == null) {
                    viewModel.nleEditorContext.selectedTrackSlot?.run {
                        // Playhead to source time, e.g. source start 1,000,000, target start
                        // 2,000,000, playPosition 2,500,000, absSpeed 2 gives 2,000,000.
                        val index =
                            getSourceTimeRange().start + (((playPosition - getTargetTimeRange().start) * absSpeed).toLong())
                        viewModel.addBeat(index)
                        // The strip is given the source index divided by absSpeed, not the index
                        // itself.
                        beatScroller.setSelectBeat((index / absSpeed).toLong())
                        select = index
                    } ?: return
                } else {
                    // Removes the beat by the exact value that updateSelected matched.
                    viewModel.removeBeat(select!!)
                    beatScroller.setSelectBeat(null)
                    select = null
                }
                updateSelectedText()
            }

        }
    }

    /**
     * Saves the beats, calls done on the editor context, then redraws the track panel with the
     * current audio track value if there is one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.saveBeatsData()
        nleEditorContext.done()
        trackService?.multiTrackController?.trackPanelViewModel?.audioTrack?.value?.let {
            trackService?.multiTrackController?.trackPanel?.refreshTracks(it)
        }
    }

    /**
     * Pinch zoom keeps a running factor clamped to 0.2–10 and rebuilds timelineScale from it.
     */
    private fun setupScaleListener(scrollContainer: HorizontalScrollContainer) {
        scrollContainer.scaleGestureDetector = ScaleGestureDetector(
            object : ScaleGestureDetector.OnScaleGestureListener {

                // Running factor for this listener; it carries over from one gesture to the next.
                private var scale: Float = 1F

                override fun onScale(
                    view: View, scaleGestureDetector: ScaleGestureDetector
                ): Boolean {
                    // At a bound, a pinch pushing further out of range is consumed without
                    // changing anything.
                    if (scale == 0.2F && scaleGestureDetector.getScaleFactor() < 1F
                        || scale == 10F && scaleGestureDetector.getScaleFactor() > 1F
                    ) {
                        return true
                    }

                    scale *= scaleGestureDetector.getScaleFactor()
                    if (scale <= 0.2F) {
                        scale = 0.2F
                    }

                    if (scale >= 10F) {
                        scale = 10F
                    }

                    // 分辨率为 1 px 时候，将1s做的放大倍数
                    val oneSecondMaxTimelineScale = 1_000_000 / scale
                    // THUMB_WIDTH pixels span one second divided by the factor, e.g. factor 2
                    // gives THUMB_WIDTH / 500,000; the toInt truncates the divisor.
                    timelineScale =
                        TrackConfig.THUMB_WIDTH.toFloat() / oneSecondMaxTimelineScale.toInt()
                    scrollContainer.setTimelineScale(timelineScale)
                    // Re-scrolls to the last known position so the playhead keeps its time after
                    // the pixel scale changes.
                    scroll(prePlayPosition)

                    viewModel.nleEditorContext.selectedTrackSlot?.run {
                        // updateView reapplies scale and duration but also resets prePlayPosition
                        // to the slot's target start.
                        updateView(this)
                    }

                    return true
                }

                override fun onScaleBegin(
                    view: View,
                    scaleGestureDetector: ScaleGestureDetector
                ): Boolean {
                    return true
                }

                override fun onScaleEnd(
                    view: View,
                    scaleGestureDetector: ScaleGestureDetector
                ) {
                }
            })

    }


}
