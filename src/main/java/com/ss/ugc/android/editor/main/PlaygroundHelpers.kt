@file:JvmName("PlaygroundHelpers")

package com.ss.ugc.android.editor.main

import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.viewmodel.PreviewStickerViewModel
import com.ss.ugc.android.editor.base.viewmodel.StickerViewModel
import com.ss.ugc.android.editor.bottom.mvi.FunctionBarViewAction
import com.ss.ugc.android.editor.bottom.mvi.FunctionBarViewModel
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.event.PanelEvent
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.event.SelectedTrackSlotEvent
import com.ss.ugc.android.editor.core.event.TrackSlotClipEvent
import com.ss.ugc.android.editor.core.event.TrackSlotMoveEvent
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.main.bottom.handler.TransitionFunctionHandler
import com.ss.ugc.android.editor.main.config.CKFunctionBarConfig
import com.ss.ugc.android.editor.main.ui.main.EditorMainViewModel
import com.ss.ugc.android.editor.track.SeekInfo
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.TrackPanelActionListener
import com.ss.ugc.android.editor.track.TrackPanelControlListener
import com.ss.ugc.android.editor.track.data.SelectType
import com.ss.ugc.android.editor.track.widget.TrackStyle
import java.util.concurrent.TimeUnit

internal fun createViewModel(activity: FragmentActivity): EditorMainViewModel = EditorMainViewModel.get(activity)

internal fun createPreviewStickerViewModel(activity: FragmentActivity): PreviewStickerViewModel =
    PreviewStickerViewModel.get(activity)

internal fun createStickerViewModel(activity: FragmentActivity): StickerViewModel = StickerViewModel.get(activity)

/**
 * Tells the playground on "key_mainViewModel": 2 back, 4 a clip was deleted, 6 stop playing, 7 drop
 * the selection, 8 pick the media replacing the selected clip.
 */
internal fun postMainState(state: Int) {
    LiveDataBus.getInstance().with("key_mainViewModel", Int::class.java).value = state
}

/** Message 1 (a rotation shown on the preview) gives a haptic tick on the preview. */
internal fun createRotateHandler(activity: FragmentActivity): Handler = Handler(Looper.getMainLooper()) { msg ->
    if (msg.what == 1) {
        activity.findViewById<View>(R.id.fr_preview)?.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
    true
}

/** The track style of a selection event's style number (see SelectSlotEvent); null for none. */
internal fun mapToTrackStyle(style: Int?): TrackStyle? = when (style) {
    0, 1 -> TrackStyle.CLIP
    2 -> TrackStyle.LINE
    3 -> TrackStyle.NONE
    else -> null
}

/** Whether the cover panel is open. */
internal fun NLEEditorContext.isCoverMode(): Boolean =
    (getVariableValue("panel_operation_event") as? PanelEvent)?.let {
        it.panel == PanelEvent.Panel.COVER && it.state == PanelEvent.State.OPEN
    } ?: false

/**
 * What the track panel asks of the screen: seeks follow the panel's scrolling, slot moves and
 * trims go through the session's events, main track moves and trims to the editor, a tapped
 * keyframe is the keyframe editor's selected one.
 */
internal fun createTrackPanelListener(playground: CKEditorPlayground, trackPanel: TrackPanel): TrackPanelActionListener =
    object : TrackPanelActionListener {
        private val editorContext get() = playground.editorContext

        override fun onVideoPositionChanged(seekInfo: SeekInfo) {
            if (!seekInfo.isFromUser) return
            editorContext.player.pause()
            playground.handleSeekTime(TimeUnit.MICROSECONDS.toMillis(seekInfo.position))
        }

        override fun onMove(
            fromTrackIndex: Int, toTrackIndex: Int, slot: NLETrackSlot,
            newStart: Long, curPosition: Long, newDuration: Long, isInsert: Boolean
        ) {
            editorContext.setVariable(
                "track_slot_move_event",
                TrackSlotMoveEvent(slot, fromTrackIndex, toTrackIndex, newStart, curPosition, newDuration, isInsert)
            )
        }

        override fun onClipEnd(slot: NLETrackSlot, startDiff: Long, duration: Long) {
            editorContext.setVariable("track_slot_clip_event", TrackSlotClipEvent(slot, startDiff, duration))
        }

        override fun onClip(slotDuration: Long, seekPosition: Long) {
            playground.handleSeekTime(seekPosition)
        }

        override fun onMainTrackMoveSlot(slot: NLETrackSlot, fromIndex: Int, toIndex: Int) {
            editorContext.editor.moveMainTrackSlot(slot, fromIndex, toIndex, CommitLevel.DONE)
        }

        override fun onStartAndDuration(slot: NLETrackSlot, start: Int, duration: Int, side: Int) {
            editorContext.editor.clipMainTrackSlot(slot, start, duration, side, CommitLevel.DONE)
        }

        override fun onAudioMuteClick(isAllMute: Boolean, needUpdate: Boolean) {
            playground.mIsAllMute = isAllMute
            editorContext.editor.closeOriVolume(isAllMute, if (needUpdate) CommitLevel.DONE else CommitLevel.COMMIT)
        }

        override fun onKeyframeSelected(slot: NLETrackSlot?) {
            editorContext.keyframeEditor.selectKeyframe.value = slot
        }

        override fun getSelectedKeyframe(): NLETrackSlot? = editorContext.keyframeEditor.selectKeyframe.value

        override fun onClickBlankArea() {
            editorContext.setVariable("select_slot_event", SelectSlotEvent(null))
        }

        // The bar's transition item edits the end transition of the first of the two clips.
        override fun onTransitionClick(slot: NLETrackSlot, nextSlot: NLETrackSlot) {
            editorContext.setVariable(TransitionFunctionHandler.TRANSITION_SLOT, slot)
            val item = (EditorSDK.instance.functionBarConfig() ?: CKFunctionBarConfig()).createTransactionItem()
            FunctionBarViewModel.get(playground.activity).dispatch(FunctionBarViewAction.FuncItemClickAction(item, -1))
        }
    }

/**
 * What the track controller tells the screen: a selection becomes the session's selected track and
 * slot, shown on the preview and the function bar.
 */
internal fun createTrackControlListener(
    listener: TrackPanelActionListener,
    playground: CKEditorPlayground
): TrackPanelControlListener = object : TrackPanelControlListener {
    override val trackPanelListener: TrackPanelActionListener = listener

    override fun onSegmentSelect(track: NLETrack?, slot: NLETrackSlot?, selectType: SelectType) {
        val editorContext = playground.editorContext
        editorContext.selectedTrack = track
        editorContext.selectedTrackSlot = slot
        editorContext.setVariable("selected_track_slot_event", SelectedTrackSlotEvent(track, slot))
        editorContext.setVariable("slot_select_change_event", SelectSlotEvent(slot))
    }
}
