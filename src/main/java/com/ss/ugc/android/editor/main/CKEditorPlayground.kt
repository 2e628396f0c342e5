/*
 * Connects the video editor's main screen: it turns editor-context live data, global LiveDataBus
 * keys and the sound-record service into calls on the multi-track controller, the function bar and
 * the preview panel. onInit registers most observers against the activity's lifecycle, and the
 * three onHandle hooks attach listeners to the track panel, function bar and preview panel they
 * receive. Selection drives everything else: handlers post or observe select_slot_event, and
 * updateFunctionEnable recomputes which function items are disabled for the selected slot.
 * Media-picker results come back through processAddVideoResult, progressReplaceSlotResult and
 * processPipVideoResult, which change the model and then commit with done. State shared across
 * handlers includes the track-style stack, the disabled-function set, the canvas-edit flag, the
 * rotation-tip flag and the last cover path.
 */
package com.ss.ugc.android.editor.main

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ies.nle.editor_jni.NLEVideoAnimation
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.android.dalrivio.VEUtils
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.event.InfoStickerOperationType
import com.ss.ugc.android.editor.base.event.TextOperationType
import com.ss.ugc.android.editor.base.event.TextTemplatePanelTabEvent
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.monitior.ReportUtils
import com.ss.ugc.android.editor.base.resource.ResourceType
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.bottom.IEventListener
import com.ss.ugc.android.editor.bottom.IFunctionBarController
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.base.ActivityResultLauncher
import com.ss.ugc.android.editor.components.base.BaseEditorPlayground
import com.ss.ugc.android.editor.components.base.CKServiceProvider
import com.ss.ugc.android.editor.components.base.api.IMobEventService
import com.ss.ugc.android.editor.components.base.api.ISoundRecordService
import com.ss.ugc.android.editor.components.base.console.PlayViewState
import com.ss.ugc.android.editor.components.base.model.MusicType
import com.ss.ugc.android.editor.components.base.model.SelectedMusicInfo
import com.ss.ugc.android.editor.components.base.texteditor.ICKStyleTextEditor
import com.ss.ugc.android.editor.components.mask.VideoMaskMaterial
import com.ss.ugc.android.editor.core.NLESupportUtils
import com.ss.ugc.android.editor.core.SegmentType
import com.ss.ugc.android.editor.core.addUndoRedoListener
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.AudioParam
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.ss.ugc.android.editor.core.api.params.ImportParam
import com.ss.ugc.android.editor.core.api.params.getMediaType
import com.ss.ugc.android.editor.core.asLiveData
import com.ss.ugc.android.editor.core.commitDoneWithMsg
import com.ss.ugc.android.editor.core.done
import com.ss.ugc.android.editor.core.doneWithMsg
import com.ss.ugc.android.editor.core.event.DeleteSlotEvent
import com.ss.ugc.android.editor.core.event.MainTrackSlotMoveEvent
import com.ss.ugc.android.editor.core.event.PanelEvent
import com.ss.ugc.android.editor.core.event.SelectSlotEvent
import com.ss.ugc.android.editor.core.event.SelectStickerEvent
import com.ss.ugc.android.editor.core.event.SelectedTrackSlotEvent
import com.ss.ugc.android.editor.core.event.ShowTextPanelEvent
import com.ss.ugc.android.editor.core.event.SwitchTrackStyle
import com.ss.ugc.android.editor.core.event.TrackSlotClipEvent
import com.ss.ugc.android.editor.core.event.TrackSlotMoveEvent
import com.ss.ugc.android.editor.core.event.UpdateRotateEvent
import com.ss.ugc.android.editor.core.fileInfo
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.getSegmentType
import com.ss.ugc.android.editor.core.getSubTrackSize
import com.ss.ugc.android.editor.core.getTrackBySlotId
import com.ss.ugc.android.editor.core.getVariable
import com.ss.ugc.android.editor.core.isAdjustFilter
import com.ss.ugc.android.editor.core.isEffectSlot
import com.ss.ugc.android.editor.core.isFilter
import com.ss.ugc.android.editor.core.isTrackSticker
import com.ss.ugc.android.editor.core.listener.ActionMsg
import com.ss.ugc.android.editor.core.listener.ActionType
import com.ss.ugc.android.editor.core.listener.OnUndoRedoListener
import com.ss.ugc.android.editor.core.listener.Operation
import com.ss.ugc.android.editor.core.nleTrackType
import com.ss.ugc.android.editor.core.publicUtils.MediaUtil
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.core.settings.KVSettingsManager
import com.ss.ugc.android.editor.core.settings.SettingsKey
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import com.ss.ugc.android.editor.core.utils.GsonUtil
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.bottom.panel.chromakey.ChromaMaterial
import com.ss.ugc.android.editor.main.previewmaterial.CkStickerMaterial
import com.ss.ugc.android.editor.preview.IPreviewPanel
import com.ss.ugc.android.editor.preview.listener.OnTouchEventListener
import com.ss.ugc.android.editor.preview.material.IMaterial
import com.ss.ugc.android.editor.preview.utils.SizeUtil
import com.ss.ugc.android.editor.track.PlayPositionState
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.TrackState
import com.ss.ugc.android.editor.track.data.SelectType
import com.ss.ugc.android.editor.track.nleext.avgSpeed
import com.ss.ugc.android.editor.track.widget.TrackStyle
import com.volcengine.ck.logkit.LogKit
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlin.collections.ArrayDeque
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Also a CoroutineScope on the main dispatcher, so any coroutine launched from this object runs on
 * the UI thread under a supervisor job where one failing child does not cancel its siblings.
 */
class CKEditorPlayground(activity: FragmentActivity) : BaseEditorPlayground(activity), CoroutineScope {
    /**
     * Launch type read from the intent, 0 when the extra is absent. The function-bar listener
     * compares it with 4 to decide whether info stickers must be restored once; several handlers
     * declare a local named type that shadows this field.
     */
    private val type = activity.intent.getIntExtra("extra_key_from_type", 0)
    /**
     * Stack of edit styles saved before a temporary style change. A SwitchTrackStyle event with
     * shouldRecordStyle pushes the current style, and an event whose style maps to null pops it
     * back, so nested changes unwind last-in first-out; popping an empty stack changes nothing.
     */
    private val trackStyleStack: ArrayDeque<TrackStyle> = ArrayDeque()

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Lazy holders, so each helper is built on first use and not while the playground is
     * constructed; the first three use Kotlin's default synchronized lazy.
     */
    private val previewStickerViewModelLazy = lazy {
        createPreviewStickerViewModel(activity)
    }

    private val stickerViewModelLazy = lazy {
        createStickerViewModel(activity)
    }

    private val rotateHandlerLazy = lazy {
        createRotateHandler(activity)
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking, so this view model must only be first read from one
     * thread, here the main thread where observers run.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        createViewModel(activity)
    }

    /**
     * Property getters that read the lazies, so the first read of any of them triggers creation.
     */
    private val previewStickerViewModel get() = previewStickerViewModelLazy.value

    private val stickerViewModel get() = stickerViewModelLazy.value

    private val rotateHandler get() = rotateHandlerLazy.value

    private val viewModel get() = viewModelLazy.value

    /**
     * Function-item keys disabled by the previous updateFunctionEnable call; the next call
     * re-enables those that are no longer in its new set.
     */
    private var disabledFunctions = setOf<String>()

    /**
     * True while the canvas function is open; it is set by the "canvas" item, cleared in
     * onBackToRootState, and each change is copied into the track panel view model.
     */
    var isCanvasEdit: Boolean = false

    /**
     * used to handle slot resource replace
     */
    var onSlotResourceReplace: ((slot: NLETrackSlot) -> Unit)? = null

    var mIsAllMute = false

    var mobEventService: IMobEventService? = null

    /**
     * Last default cover path sent to the track panel, so repeated model changes with the same
     * first clip do not re-send the same cover.
     */
    private var lastShowDefCoverPath: String? = null

    /**
     * super.onInit runs first so the base class has set up its controllers and panels before these
     * observers reference them; every observer is bound to the activity lifecycle and stops when
     * it is destroyed.
     */
    override fun onInit() {
        super.onInit()

        // Uses the track panel's keyframe time range, falling back to 100 when no track panel
        // exists yet.
        editorContext.keyframeEditor.setKeyframeTimeRange(trackPanel?.getKeyframeTimeRange() ?: 100L)

        // Integer command codes on the main view model key: 6 pauses playback and the track, 8
        // opens the media replace picker for the selected slot, 7 clears the selection. A second
        // observer on the same key, registered further down, handles 2 and 4; both observers
        // receive every posted value.
        LiveDataBus.getInstance().with("key_mainViewModel", Int::class.java)
            .observe(activity) { integer ->
                if (integer != null && integer == 6) {
                    setPlayViewState(PlayViewState.PAUSE)
                    stopTrack()
                } else if (integer != null && integer == 8) {
                    val slot = editorContext.selectedTrackSlot
                    if (slot != null) {
                        // Limits the replacement length to the source footage the slot uses at its
                        // speed. The duration is divided by 1000 with Long division first, then
                        // multiplied by avgSpeed: duration 3,500,600 gives 3500, and at avgSpeed
                        // 1.5 the limit is 5250.
                        val maxDuration = (slot.duration / 1000) * slot.avgSpeed()
                        ActivityResultLauncher.startReplaceMedia(activity, maxDuration.toLong())
                    }
                    // Runs even when no slot is selected; updateFunctionEnable then returns at
                    // once because it needs a selected track and slot.
                    updateFunctionEnable()
                } else if (integer != null && integer == 7) {
                    multiTrackController?.unSelectSlot()
                }
            }
        // Switching the sub-track UI to PIP before selecting means the slot is selected while
        // picture-in-picture tracks are shown.
        LiveDataBus.getInstance().with("key_switch_to_pip", NLETrackSlot::class.java)
            .observe(activity) { slot ->
                if (slot != null) {
                    multiTrackController?.switchSubTrackUIState(TrackState.PIP)
                    multiTrackController?.selectSlot(slot)
                }
            }
        LiveDataBus.getInstance().with("key_switch_to_main", NLETrackSlot::class.java)
            .observe(activity) { slot ->
                if (slot != null) {
                    multiTrackController?.selectSlot(slot)
                }
            }
        LiveDataBus.getInstance().with("key_add_video_effect", NLETrackSlot::class.java)
            .observe(activity) { slot ->
                slot?.let {
                    multiTrackController?.selectSlot(it)
                }
            }
        // A null slot means the effect is gone, so the function bar steps back to its parent
        // level; a non-null value is ignored here.
        LiveDataBus.getInstance().with("key_delete_video_effect", NLETrackSlot::class.java)
            .observe(activity) { slot ->
                if (slot == null) {
                    funcBarController?.functionBarView?.performBackIconClick()
                }
            }
        LiveDataBus.getInstance().with("key_add_filter", NLETrackSlot::class.java)
            .observe(activity) { slot ->
                slot?.let {
                    multiTrackController?.selectSlot(it)
                }
            }
        // Any value, including null, clears the current selection after a filter is deleted.
        LiveDataBus.getInstance().with("key_delete_filter", NLETrackSlot::class.java)
            .observe(activity) { _ ->
                multiTrackController?.unSelectSlot()
            }

        // The value is ignored; any post enters sticker material mode. onShowChildren posts true
        // here when the sticker item opens its children.
        LiveDataBus.getInstance().with("key_sticker_enable", Boolean::class.java)
            .observe(activity) { _ ->
                enterEditorMode("material_sticker")
            }

        // A non-null flag is passed to compressSubTrack; null is skipped by the safe call.
        LiveDataBus.getInstance().with("compress_sub_track_group", Boolean::class.java)
            .observe(activity) {
                it?.apply {
                    trackPanel?.compressSubTrack(this)
                }
            }

        // When no sound-record service is registered, getService returns null and neither
        // recording callback is attached.
        ServiceManager.getService(ISoundRecordService::class.java)?.run {
            recordWavePointsChanged(activity) {
                // Live waveform points from recording are drawn on the track panel as they arrive.
                trackPanel?.updateRecordWavePoint(it)
            }
            recordStateChanged(activity) {
                // closeRecord is checked before isRecording, so a close event returns the UI to
                // the audio track state even if it also reports recording.
                if (it.closeRecord) {
                    multiTrackController?.switchSubTrackUIState(TrackState.AUDIO)
                } else {
                    if (it.isRecording) {
                        // Recording starts at the reported position and layer, so the new audio
                        // lands where the recorder says.
                        multiTrackController?.startRecord(it.position, it.recordLayer)
                    } else {
                        multiTrackController?.stopRecordAudio()
                    }
                }
            }
        }

        editorContext.asLiveData<Long>("update_control_bar_time")
            .observe(activity) {
                // Forwards the playback time to the console bar's current-time live data; nothing
                // is written when the console bar or its view model is null.
                consoleBar?.viewModel?.currentPlayTime?.value = it
            }

        editorContext.asLiveData<NLETrackSlot>("selected_audio_track_slot")
            .observe(activity) { slot ->
                multiTrackController?.selectSlot(slot)
            }

        // A null flag counts as inactive, and the flag goes to both the track controller and the
        // player so they stay in step.
        editorContext.asLiveData<Boolean>("IS_ACTIVE_TRACKPANEL").observe(activity) { isActive ->
            multiTrackController?.setActive(isActive ?: false)
            editorContext.player.setActive(isActive ?: false)
            DLog.d("IS_ACTIVE_TRACKPANEL : isActive:$isActive")
        }

        editorContext.asLiveData<Boolean>("is_bottom_panel_showing")
            .observe(activity) {
                // Track panel buttons are turned off while a bottom panel is showing and back on
                // when it hides.
                multiTrackController?.trackPanel?.enableTrackPanelButton(it.not())
            }

        // Style 0 first tells the game play service the slot is being split. Then a non-null slot
        // is selected in the mapped style, or the event is dropped when mapToTrackStyle returns
        // null; a null slot clears the selection.
        editorContext.asLiveData<SelectSlotEvent>("select_slot_event").observe(activity) {
            if (it?.style == 0) {
                it.slot?.run {
                    CKServiceProvider.gamePlayService?.onSlotSplit(
                            activity,
                            this
                    )
                }
            }

            if (it?.slot != null) {
                val style = mapToTrackStyle(it.style) ?: return@observe
                multiTrackController?.selectSlot(it.slot!!, style)
            } else {
                multiTrackController?.unSelectSlot()
            }
        }

        // After every undo or redo, with or without success, the selection is cleared, a debounced
        // draft save is queued and function items are recomputed, because the selected slot may no
        // longer match the model.
        addUndoRedoListener(editorContext, object : OnUndoRedoListener {
            override fun before(op: Operation) {

            }

            override fun after(op: Operation, succeed: Boolean) {
                if (editorContext.selectedTrackSlot != null) {
                    multiTrackController?.unSelectSlot()
                }
                viewModel.saveDraftDebounce()
                updateFunctionEnable()
            }
        })

        // Handles temporary style switches using the style stack: a style that maps to null
        // restores the last saved style, otherwise the current style is pushed when requested and
        // the new one applied.
        editorContext.asLiveData<SwitchTrackStyle>("switch_track_style")
            .observe(activity) {
                val style = mapToTrackStyle(it.style)
                if (style == null) {
                    val topStyle = trackStyleStack.removeLastOrNull()
                    topStyle?.let { s ->
                        multiTrackController?.changeSelectSlotStyle(s)
                    }
                } else {
                    if (it.shouldRecordStyle) {
                        // If there is no current select state or edit type, return@observe drops
                        // the whole event, so the new style is not applied and nothing is pushed.
                        val topStyle =
                            multiTrackController?.getCurSelectState()?.editType ?: return@observe
                        trackStyleStack.add(topStyle)
                    }
                    multiTrackController?.changeSelectSlotStyle(style)
                }
            }

        // Applies a finished drag of a slot between tracks. Both branches move the slot with a
        // commit, remove sub-tracks left empty and re-fit keyframes; audio moves also mark the
        // model and commit with a sub-track order message, while other moves commit with plain
        // done. The moved slot is selected again at the end in every case.
        editorContext.asLiveData<TrackSlotMoveEvent>("track_slot_move_event")
            .observe(activity) {
                it?.run {
                    val nleModel = editorContext.getNLEModel()
                    // Track type of the slot's own track, looked up by uuid in the current model;
                    // this local shadows the class's type field.
                    val type = nleTrackType(getTrackBySlotId(nleModel, nleTrackSlot.uuid))
                    LogKit.d("BaseEditorPlayground", "TRACK_SLOT_MOVE_EVENT : $this")
                    if (type == NLETrackType.AUDIO) {
                        editorContext.editor.moveTrackSlot(
                                fromTrackIndex,
                                toTrackIndex,
                                nleTrackSlot,
                                newStart,
                                curPosition,
                                newDuration,
                                isInsert,
                                CommitLevel.COMMIT
                        )
                        // The audio-edit-location extra is written only once and never
                        // overwritten.
                        if (!nleModel.hasExtra("model_extra_is_audio_edit_location")) {
                            nleModel.setExtra("model_extra_is_audio_edit_location", "true")
                        }
                        EditorCoreUtil.deleteRedundantSubTrack(nleModel, NLETrackType.AUDIO)
                        editorContext.keyframeEditor.adjustKeyFrame(nleTrackSlot)
                        val actionMsg = ActionMsg(ActionType.SUB_TRACK_ORDER.nameId)
                        doneWithMsg(editorContext, GsonUtil.toJson(actionMsg))

                    } else {
                        editorContext.editor.moveTrackSlot(
                                fromTrackIndex,
                                toTrackIndex,
                                nleTrackSlot,
                                newStart,
                                curPosition,
                                newDuration,
                                isInsert,
                                CommitLevel.COMMIT
                        )
                        EditorCoreUtil.deleteRedundantSubTrack(nleModel, type)
                        editorContext.keyframeEditor.adjustKeyFrame(nleTrackSlot)
                        done(editorContext)
                        // When the current selection is on a video track and the moved slot is
                        // also video, the selection is cleared before the moved slot is selected
                        // again just below.
                        multiTrackController?.getCurSelectState()?.run {
                            track?.run {
                                if (nleTrackType(this) == NLETrackType.VIDEO && type == NLETrackType.VIDEO) {
                                    multiTrackController?.unSelectSlot()
                                }
                            }
                        }
                    }
                    multiTrackController?.selectSlot(nleTrackSlot)
                }
            }

        // Trims a slot by the start offset and new duration from the event and commits at DONE
        // level in one call.
        editorContext.asLiveData<TrackSlotClipEvent>("track_slot_clip_event")
            .observe(activity) {
                it?.run {
                    editorContext.editor.clipTrackSlot(
                            slot,
                            startDiff,
                            duration,
                            CommitLevel.DONE
                    )
                }
            }

        // Seeks to the slot and selects it. seekPosition is used as given in milliseconds,
        // otherwise the slot start is converted from microseconds: startTime 2,500,000 gives a
        // 2500 ms seek and the track panel receives 2,500,000 µs. A null slot or unmapped style
        // skips everything.
        editorContext.asLiveData<SelectSlotEvent>("select_slot_and_seek_to_start")
            .observe(activity) {
                val slot = it.slot ?: return@observe
                val style = mapToTrackStyle(it.style) ?: return@observe
                val seekTime =
                        it.seekPosition ?: TimeUnit.MICROSECONDS.toMillis(slot.startTime)
                editorContext.player.seek(seekTime)
                trackPanel?.updatePlayState(PlayPositionState(TimeUnit.MILLISECONDS.toMicros(seekTime)))
                multiTrackController?.selectSlot(slot, style)
            }

        editorContext.asLiveData<Long>("move_track_to_position")
            .observe(activity) {
                // The position arrives in microseconds; the player seek gets milliseconds and the
                // track panel keeps microseconds.
                handleSeekTime(TimeUnit.MICROSECONDS.toMillis(it))
                trackPanel?.updatePlayState(PlayPositionState(it))
            }

        // Adds picked music as an audio track that starts at 0 and spans the timeline, cut to the
        // file's length. A 12000 timeline with an 8000 audio file gives curDuration 8000 and
        // endTime 8,000,000. Inside apply, type is the music info's own field, so effect sounds
        // are flagged for export.
        LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java)
            .observe(activity) { info ->
                info?.apply {
                    var curDuration = editorContext.player.totalDuration()
                    val audioFileInfo = MediaUtil.getAudioFileInfo(path)
                    if (audioFileInfo != null && curDuration > audioFileInfo.duration) {
                        curDuration = audioFileInfo.duration.toLong()
                    }
                    val import = AudioParam(
                            title, path,
                            startTime = 0,
                            endTime = curDuration * 1000,
                            needExport = type == MusicType.EFFECT
                    )
                    editorContext.editor.addAudioTrack(import)
                }
            }

        // Second observer on the same key. Code 2 only drops the transition selection. Code 4
        // refreshes play time, clears transition and slot selection, seeks to the main-track slot
        // under the current time, or 0 when none is found, updates the track panel and pauses.
        LiveDataBus.getInstance().with("key_mainViewModel", Int::class.java).observe(activity) { key ->
            if (key != null && key == 2) {
                DLog.d("BaseEditorPlayground","STATE_BACK")
                trackPanel?.unSelectTransition()
            } else if (key != null && key == 4) {
                DLog.d("BaseEditorPlayground","DELETE_CLIP")
                notifyPlayTimeChanged()
                trackPanel?.unSelectTransition()
                multiTrackController?.unSelectSlot()
                // playTime is in microseconds and the player seeks in milliseconds, so it is
                // converted here while the track panel below gets the raw value.
                editorContext.player.seek(TimeUnit.MICROSECONDS.toMillis(multiTrackController?.findMainTrackSlotByCurrentTime()?.playTime ?: 0L))
                trackPanel?.updatePlayState(
                    PlayPositionState(
                        multiTrackController?.findMainTrackSlotByCurrentTime()?.playTime
                            ?: 0L, true, false
                    )
                )
                editorContext.player.pause()
            }
        }

        editorContext.asLiveData<NLEVideoAnimation>("animation_changed_event").observe(activity) {
            // The changed animation is passed to the track panel.
            trackPanel?.adjustAnimation(it)
        }

        // Sticker selection from the preview. Cover stickers are tracked in context variables and
        // announced through slot_select_change_event; other stickers are selected on the track
        // only outside cover mode. A null event clears the cover variables in cover mode,
        // otherwise clears the track selection.
        editorContext.asLiveData<SelectStickerEvent>("select_sticker_event")
            .observe(activity) {
                if (it != null) {
                    if (it.isFromCover) {
                        // Cover material mode is entered only for a real slot, but the variables
                        // below are set even when the slot is null, which clears them.
                        if (it.slot != null) {
                            enterEditorMode("material_cover")
                        }
                        editorContext.setVariable("selected_video_cover_track_slot", it.slot)
                        editorContext.setVariable("selected_video_cover_track",
                                NLESupportUtils.getCoverStickerTrackBySlot(editorContext, it.slot))
                        editorContext.setVariable("slot_select_change_event",
                                SelectSlotEvent(it.slot, true))
                    } else if (!editorContext.isCoverMode()) {
                        it.slot?.run {
                            multiTrackController?.selectSlot(this)
                        }
                    }
                } else {
                    if (editorContext.isCoverMode()) {
                        editorContext.setVariable<NLETrack>("selected_video_cover_track", null)
                        editorContext.setVariable<NLETrackSlot>("selected_video_cover_track_slot", null)
                        editorContext.setVariable("slot_select_change_event",
                                SelectSlotEvent(null, true)
                        )
                    } else {
                        multiTrackController?.unSelectSlot()
                    }
                }
            }

        // Keeps the preview's material mode in step with panels. Closing the sticker or text panel
        // clears the selection and resets the track state. Mask and chroma panels turn their
        // material on and enter its mode when opened, and turn it off and return to video mode
        // when closed. Other panels are ignored.
        editorContext.asLiveData<PanelEvent>("panel_operation_event")
            .observe(activity) { event ->
                event ?: return@observe
                when (event.panel) {
                    PanelEvent.Panel.STICKER, PanelEvent.Panel.TEXT -> {
                        if (event.state == PanelEvent.State.CLOSE) {
                            multiTrackController?.unSelectSlot()
                            multiTrackController?.switchSubTrackUIState(TrackState.NORMAL)
                        }
                    }
                    PanelEvent.Panel.VIDEO_MASK -> {
                        if (event.state == PanelEvent.State.OPEN) {
                            (previewPanel?.getMaterial("material_mask") as VideoMaskMaterial?)?.enable(
                                    true)
                            enterEditorMode("material_mask")
                            // The mask overlay is bound to the selected slot only when both a
                            // selected track and slot exist; otherwise the mode is entered without
                            // a bound slot.
                            val track = editorContext.selectedTrack ?: return@observe
                            val slot = editorContext.selectedTrackSlot ?: return@observe
                            previewPanel?.setSelectedSlot(track, slot)
                        } else {
                            (previewPanel?.getMaterial("material_mask") as VideoMaskMaterial?)?.enable(
                                    false)
                            enterEditorMode("material_video")
                        }
                    }
                    PanelEvent.Panel.CHROMA_MATTING -> {
                        if (event.state == PanelEvent.State.OPEN) {
                            (previewPanel?.getMaterial("material_chroma") as ChromaMaterial?)?.enable(
                                    true)
                            enterEditorMode("material_chroma")
                        } else {
                            (previewPanel?.getMaterial("material_chroma") as ChromaMaterial?)?.enable(
                                    false)
                            enterEditorMode("material_video")
                        }
                    }
                    else -> {
                    }
                }
            }

        // Deleting a text sticker or text template from the preview removes the sticker and steps
        // the function bar back.
        previewStickerViewModel.stickerUIViewModel.textOperation.observe(activity) {
            if (it != null && (it.operation == TextOperationType.DELETE_TEXT_STICKER || it.operation == TextOperationType.DELETE_TEXT_TEMPLATE)) {
                stickerViewModel.removeSticker()
                funcBarController?.functionBarView?.performBackIconClick()
            }
        }

        // Deleting an info sticker removes it the same way and steps the function bar back.
        previewStickerViewModel.stickerUIViewModel.infoStickerOperation.observe(activity) {
            if (it != null && it.operation == InfoStickerOperationType.DELETE) {
                stickerViewModel.removeSticker()
                funcBarController?.functionBarView?.performBackIconClick()
            }
        }

        previewStickerViewModel.stickerUIViewModel.copyStickerOperation.observe(activity) {
            if (it != null) {
                // Any non-null copy request duplicates the selected sticker slot.
                stickerViewModel.copySlot()
            }
        }

        // Every keyframe update pushes the whole model to the preview so the preview redraws with
        // the new keyframe values.
        editorContext.keyframeUpdateEvent
            .observe(activity) {
                previewPanel?.updateNLEModel(nleModel)
            }

        previewStickerViewModel.stickerUIViewModel.showTextPanelEvent.observe(activity) {
            // The text panel is opened by simulating a click on the add_text_sticker function
            // item.
            funcBarController?.functionBarView?.performItemClick("add_text_sticker")
        }

        // On deletion playback pauses and any game play attached to the deleted slot is cleared.
        // The selection is kept after audio deletions and cleared after all other types.
        editorContext.asLiveData<DeleteSlotEvent>("delete_slot_event")
                .observe(activity) {
                    editorContext.player.pause()
                    it.deletedSlot?.run {
                        CKServiceProvider.gamePlayService?.tryClearGamePlay(
                                activity,
                                this
                        )
                    }
                    if (it.deleteTrackType != NLETrackType.AUDIO) {
                        multiTrackController?.unSelectSlot()
                    }
                }

        // When a main-track slot moves while the selection is in CLIP edit style, the selection
        // switches to LINE style as if the user had clicked, and keeps its slot.
        editorContext.asLiveData<MainTrackSlotMoveEvent>("main_track_slot_move_event")
                .observe(activity) {
                    val selectState = multiTrackController?.trackPanelViewModel?.trackSelectState?.value
                    if (selectState?.slot != null && selectState.editType == TrackStyle.CLIP) {
                        multiTrackController?.trackPanelViewModel?.setSelectState(
                                selectState
                                        .copy(
                                                editType = TrackStyle.LINE,
                                                selectType = SelectType.USER_CLICK
                                        )
                        )
                    }
                }
    }

    /**
     * The track panel listener is created first and wrapped by the track control listener, so
     * track events go through both.
     */
    override fun onHandleTrackEvent(trackPanel: TrackPanel) {
        val trackPanelListener = createTrackPanelListener(this@CKEditorPlayground, trackPanel)

        multiTrackController?.setListener(
                createTrackControlListener(trackPanelListener, this))

        // A drop click carries a segment id that is matched against slot names in every track.
        // find returns the first match per track, so each matching track selects its slot in PIP
        // state in turn and the last one selected stays selected.
        multiTrackController?.setOnDropClick { segmentId ->
            //找出该segmentId所对应的slot，再次确定选中态
            val nleModel = editorContext.getNLEModel()
            for (track in nleModel.tracks) {
                track.slots.find {
                    it.name == segmentId
                }?.run {
                    multiTrackController?.switchSubTrackUIState(TrackState.PIP)
                    multiTrackController?.selectSlot(this)
                }

            }
        }

        // Sets drag limits by slot kind when a sub-track drag starts. Filters and adjust filters
        // may leave the video tracks but not the main video; effect slots may leave the main video
        // but not the videos. Everything else, including a null slot, uses the theme's track
        // settings.
        multiTrackController?.trackPanel?.setOnSubSlotDragBegin {
            if (it?.isFilter() == true || it?.isAdjustFilter() == true) {
                multiTrackController?.trackPanel?.setCanMoveOutOfMainVideo(false)
                multiTrackController?.trackPanel?.setCanMoveOutOfVideo(true)
            } else if (it?.isEffectSlot() == true) {
                multiTrackController?.trackPanel?.setCanMoveOutOfMainVideo(true)
                multiTrackController?.trackPanel?.setCanMoveOutOfVideo(false)
            } else {
                multiTrackController?.trackPanel?.setCanMoveOutOfMainVideo(ThemeStore.trackUIConfig.canMoveOutOfMainVideo)
                multiTrackController?.trackPanel?.setCanMoveOutOfVideo(ThemeStore.trackUIConfig.canMoveOutOfVideos)
            }
        }

        // Only the main-video limit is restored when a drag ends; the out-of-video limit stays
        // until the next drag begins and sets it.
        multiTrackController?.trackPanel?.setOnSubSlotDragEnd {
            multiTrackController?.trackPanel?.setCanMoveOutOfMainVideo(ThemeStore.trackUIConfig.canMoveOutOfMainVideo)
        }

        multiTrackController?.trackPanelViewModel?.openVideoCover = true
    }

    /**
     * The function bar listener below turns function item actions into track states, material edit
     * modes and report events.
     */
    override fun onHandleFuncBarEvent(funcBarController: IFunctionBarController) {
        funcBarController.addEventListener(object : IEventListener {
            // Opening the sticker item's children posts to key_sticker_enable, which the onInit
            // observer turns into sticker mode. Then, if the preview has a current material, its
            // key is entered as the edit mode.
            override fun onShowChildren(funcItem: FunctionItem) {
                if (funcItem.type == "sticker") {
                    LiveDataBus.getInstance().with("key_sticker_enable", Boolean::class.java).postValue(true)
                }
                previewPanel?.currentMaterial?.first?.let {
                    enterEditorMode(it)
                }
            }

            // Going back to the root level ends canvas edit if it was on, resets the track state,
            // clears the selection and leaves the preview edit mode.
            override fun onBackToRootState() {
                if (isCanvasEdit) {
                    isCanvasEdit = false
                    multiTrackController?.trackPanelViewModel?.setCanvasEdit(isCanvasEdit)
                }
                multiTrackController?.switchSubTrackUIState(TrackState.NORMAL)
                multiTrackController?.unSelectSlot()
                exitCurrentEditMode()
            }

            override fun onBackIconClick(parent: FunctionItem?) {
                // Selection is kept when stepping back from the cut or pip-selected parent; any
                // other parent, or a null one, clears it.
                if (parent?.type != "cut" && parent?.type != "type_pip_selected") {
                    multiTrackController?.unSelectSlot()
                }
            }

            // Per-listener flag shared by the sticker and text_sticker items, so info stickers are
            // restored at most once for this listener.
            private var stickerLoaded = false

            override fun onFuncItemClicked(funcItem: FunctionItem) {
                // requireNonNull throws a NullPointerException if an item has no type; types not
                // matched below do nothing.
                when (Objects.requireNonNull(funcItem.type)) {
                    "sticker" -> {
                        if (type == 4 && !stickerLoaded) {
                            previewStickerViewModel.restoreInfoSticker()
                            stickerLoaded = true
                        }
                        enterEditorMode("material_sticker")
                        multiTrackController?.switchSubTrackUIState(TrackState.STICKER)
                        ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "sticker"))
                    }
                    "global_adjust" -> {
                        multiTrackController?.switchSubTrackUIState(TrackState.ADJUST)
                        ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "filter"))
                    }
                    "canvas" -> {
                        // Canvas edit selects the main-track slot under the playhead and works on
                        // video material in normal track state.
                        isCanvasEdit = true
                        multiTrackController?.trackPanelViewModel?.setCanvasEdit(isCanvasEdit)
                        multiTrackController?.selectMainTrackSlotByTime()
                        enterEditorMode("material_video")
                        multiTrackController?.switchSubTrackUIState(TrackState.NORMAL)
                    }
                    "filter" -> {
                        multiTrackController?.switchSubTrackUIState(TrackState.FILTER)
                    }
                    "video_effect" -> {
                        multiTrackController?.switchSubTrackUIState(TrackState.VIDEOEFFECT)
                        ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "effects"))
                    }
                    "cut" -> {
                        multiTrackController?.selectMainTrackSlotByTime()
                        enterEditorMode("material_video")
                        multiTrackController?.switchSubTrackUIState(TrackState.NORMAL)
                        ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "edit"))
                    }
                    "pip" -> {
                        multiTrackController?.switchSubTrackUIState(TrackState.PIP)
                    }
                    "audio" -> {
                        // Audio work leaves the current preview edit mode first, since no material
                        // is edited in the preview while audio tracks are shown.
                        exitCurrentEditMode()
                        multiTrackController?.switchSubTrackUIState(TrackState.AUDIO)
                        ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "audio"))
                    }
                    "text_sticker" -> {
                        if (type == 4 && !stickerLoaded) {
                            previewStickerViewModel.restoreInfoSticker()
                            stickerLoaded = true
                        }
                        enterEditorMode("material_sticker")
                        multiTrackController?.switchSubTrackUIState(TrackState.TEXT)
                        ReportUtils.doReport("edit_tools_click", mapOf("level_1_tools" to "text"))
                    }
                }
            }
        })
    }

    /**
     * Connects editor selection to the preview panel and preview gestures back to selection and
     * commits.
     */
    override fun onHandlePreviewEvent(previewPanel: IPreviewPanel) {
        editorContext.asLiveData<SelectedTrackSlotEvent>("selected_track_slot_event")
                .observe(activity) {
                    // The preview selects the slot only when both track and slot are present;
                    // anything less clears its selection.
                    if (it?.nleTrack != null && it.nleTrackSlot != null) {
                        previewPanel.setSelectedSlot(it.nleTrack!!, it.nleTrackSlot!!)
                    } else {
                        previewPanel.unSelectedSlot()
                    }
                }

        editorContext.keyframeEditor.selectKeyframe
                .observe(activity) {
                    consoleBar?.updateKeyframeIcon()
                }

        // Function items and the keyframe icon are refreshed on every non-null slot selection
        // change.
        editorContext.asLiveData<SelectSlotEvent>("slot_select_change_event")
                .observe(activity) {
                    if (it != null) {
                        updateFunctionEnable()
                        consoleBar?.updateKeyframeIcon()
                    }
                }

        // Shows the rotation angle with a degree sign while a rotation is in progress and sends
        // message 1 to the rotate handler. The hide path runs only when a tip was shown, so
        // repeated hide events do nothing.
        editorContext.asLiveData<UpdateRotateEvent>("update_rotate_degree")
                .observe(activity) {
                    if (it.booleanShow) {
                        showRotateDegree("${it.degree}°")
                        rotateHandler.sendEmptyMessage(1)
                        isRotate = true
                    } else if (isRotate) {
                        rotateHandler.sendEmptyMessage(0)
                        hideRotateDegree()
                        isRotate = false
                    }
                }
        this.previewPanel?.setOnPreViewTouchEventListener(object : OnTouchEventListener {
            override fun onInterceptPreviewTouchEvent(event: MotionEvent): Boolean {
                // A touch down pauses playback; returning false leaves the event to the preview's
                // own handling.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    editorContext.player.pause()
                }
                return false
            }

            override fun onInterceptMaterialSingleClick(
                    material: IMaterial,
                    track: NLETrack,
                    slot: NLETrackSlot,
                    e: MotionEvent
            ): Boolean {
                // Tapping the already selected slot deselects it unless the material is a sticker,
                // which stays selected. Tapping another slot while one is selected hides the
                // styled text editor first, then selects the tapped slot. Returning true consumes
                // the tap.
                if (slot.uuid == editorContext.selectedTrackSlot?.uuid && material !is CkStickerMaterial) {
                    editorContext.setVariable("select_slot_event", SelectSlotEvent(null))
                } else {
                    if (!editorContext.selectedTrackSlot?.uuid.isNullOrBlank() && slot.uuid != editorContext.selectedTrackSlot?.uuid) {
                        ServiceManager.getService(ICKStyleTextEditor::class.java).hide()
                    }
                    editorContext.setVariable("select_slot_event", SelectSlotEvent(slot))
                }
                return true
            }

            override fun onInterceptMaterialDoubleClick(
                    material: IMaterial,
                    track: NLETrack,
                    slot: NLETrackSlot,
                    e: MotionEvent
            ): Boolean {
                // Double clicks are only handled on sticker tracks; for other tracks false lets
                // the preview handle them.
                val nleTrack = nleModel.getTrackBySlot(slot)
                if (!nleTrack.isTrackSticker()) {
                    return false
                }

                val segmentType = slot.getSegmentType()
                when (segmentType) {
                    // A text sticker is selected and its text panel opened with the current cover
                    // mode flag.
                    SegmentType.TEXT_STICKER -> {
                        editorContext.setVariable("select_slot_event", SelectSlotEvent(slot))
                        previewStickerViewModel.stickerUIViewModel.showTextPanelEvent.value = ShowTextPanelEvent(previewStickerViewModel.gestureViewModel.coverMode)
                    }
                    SegmentType.TEXT_TEMPLATE -> {
                        // For a text template the touched child is found from the touch point;
                        // index -1 means no child was hit and nothing changes, though the double
                        // click is still consumed.
                        val materialSticker = material as CkStickerMaterial
                        val index = materialSticker.getTouchChildIndex(slot, e.x, e.y)
                        if (index != -1) {
                            editorContext.setVariable("select_slot_event", SelectSlotEvent(slot))
                            previewStickerViewModel.stickerUIViewModel.textTemplatePanelTab.value = TextTemplatePanelTabEvent(1, index)
                            funcBarController?.functionBarView?.performItemClick("text_template")
                        }
                    }
                    else -> {
                        editorContext.setVariable("select_slot_event", SelectSlotEvent(slot))
                    }
                }

                return true
            }

            override fun onInterceptOperationFinish(
                    material: IMaterial,
                    click: Boolean,
                    doubleClick: Boolean,
                    move: Boolean,
                    scale: Boolean,
                    rotate: Boolean
            ): Boolean {
                // A move, scale or rotate that ends is committed as one undo step when the
                // material allows it. The message is chosen in the order move, scale, rotate, so a
                // gesture that both moved and scaled is logged as a canvas move. When keyframes
                // exist, the keyframe string is used as the message.
                if (rotate || scale || move) {
                    if (material.canCommitDoneWhenOperationFinish()) {
                        val commitMsg = if (move) {
                            ActionType.MOVE_CANVAS.nameId
                        } else if (scale) {
                            ActionType.ZOOM_CANVAS.nameId
                        } else if (rotate) {
                            ActionType.ROTATE_CANVAS.nameId
                        } else {
                            ""
                        }
                        if (editorContext.keyframeEditor.hasKeyframe()) {
                            getNLEEditor(editorContext).commitDoneWithMsg(true, activity.getString(R.string.ck_keyframe), false)
                        } else {
                            getNLEEditor(editorContext).commitDoneWithMsg(true, GsonUtil.toJson(ActionMsg(commitMsg)), false)
                        }
                    }
                }
                // Returning false leaves further handling to the preview panel.
                return false
            }
        })
    }

    /**
     * Every model change may refresh the default cover shown on the track.
     */
    override fun onNleModelChanged(nleModel: NLEModel) {
        tryRefreshPreviewCover(nleModel)
    }

    /**
     * Uses the resource file of the first main-track slot in sorted order as the default cover,
     * and sends it only when it differs from the last path sent.
     */
    private fun tryRefreshPreviewCover(nleModel: NLEModel) {
        if (!needRefreshDefCover(nleModel)) {
            return
        }
        val defCoverPath = nleModel.mainTrack.sortedSlots.firstOrNull()?.mainSegment?.resource?.resourceFile
        if (defCoverPath != null && defCoverPath != lastShowDefCoverPath) {
            multiTrackController?.updateVideoCover(defCoverPath)
            lastShowDefCoverPath = defCoverPath
        }
    }

    /**
     * A default cover is needed only when the theme uses a cover group and the model's cover
     * snapshot is missing or blank.
     */
    private fun needRefreshDefCover(nleModel: NLEModel): Boolean {
        return ThemeStore.trackUIConfig.useCoverGroup &&
                (nleModel.cover?.snapshot?.resourceFile.isNullOrBlank())
    }

    /**
     * True while the rotation tip is on screen, so hide events act only once.
     */
    private var isRotate = false
    /**
     * Created on first use by showRotateDegree and reused afterwards.
     */
    private var rotateTipsView: TextView? = null

    /**
     * Adds picked media to the main track at the insert index and returns true; an empty list
     * changes nothing and returns false. Images get the stored picture duration, 4000 by default,
     * and the controller's mute state is applied to the new clips.
     */
    fun processAddVideoResult(select: MutableList<EditMedia>): Boolean {
        if (select.isNotEmpty()) {
            val imageDuration =
                    KVSettingsManager.get(SettingsKey.PICTURE_TRACK_TIME, 4000L)
            editorContext.editor.addMediaToMainTrack(
                    select, ImportParam(
                    imageDuration = imageDuration,
                    insertIndex = slotInsertIndexInMainTrack,
                    mute = multiTrackController?.getMuteState(),
                )
            )


            multiTrackController?.unSelectSlot()
            return true
        }

        return false
    }

    /**
     * Replaces the selected slot's media with the first picked item while keeping the slot's place
     * and length. It resets reverse playback, the clip range, size, speed for images, volume, crop
     * and game play, fits masks to the new aspect ratio, then calls onSlotResourceReplace, commits
     * and refreshes function items. Missing file info or no selected slot leaves the model
     * unchanged.
     */
    fun progressReplaceSlotResult(select: MutableList<EditMedia>) {
        if (select.isNotEmpty()) {
            val info = fileInfo(
                    select.first().path, select.first().getMediaType()
            ) ?: return
            val path = select.first().path
            val isVideo = select.first().isVideo
            val audioFileInfoForAllTracks = VEUtils.getAudioFileInfoForAllTracks(path)
            // The new file has audio when the platform reports at least one audio track in it.
            val hasAudio = audioFileInfoForAllTracks.isNotEmpty()
            editorContext.selectedTrackSlot?.run {
                val videoSeg = NLESegmentVideo.dynamicCast(
                        mainSegment
                )
                videoSeg.avFile.resourceFile = path
                videoSeg.avFile.resourceId = ""
                videoSeg.avFile.setHasAudio(hasAudio)
                videoSeg.resource.resourceFile = path
                videoSeg.rewind = false
                videoSeg.reversedAVFile = null
                videoSeg.resource.resourceType =
                        if (isVideo) NLEResType.VIDEO else NLEResType.IMAGE
                // Only videos take the new file's duration, converted from ms to µs; an image
                // keeps the old resource duration.
                videoSeg.resource.duration =
                        if (isVideo) TimeUnit.MILLISECONDS.toMicros(info.duration.toLong())
                        else videoSeg.resource.duration
                videoSeg.timeClipStart = 0
                // The clip end covers the slot's timeline length at its average speed: duration
                // 3,000,000 at avgSpeed 2 gives 6,000,000, so the slot's length on the timeline
                // does not change.
                videoSeg.timeClipEnd = (avgSpeed() * this.duration).toLong()
                // The old aspect ratio must be read before width and height are overwritten,
                // because mask resizing below compares against it.
                val lastResRatio =
                        videoSeg.resource.width.toFloat() / videoSeg.resource.height
                // Rotated media swaps width and height: a 1920x1080 file with rotation 90 is
                // stored as width 1080, height 1920.
                if (info.rotation == 90 || info.rotation == 270) {
                    videoSeg.resource.width = info.height.toLong()
                    videoSeg.resource.height = info.width.toLong()
                } else {
                    videoSeg.resource.height = info.height.toLong()
                    videoSeg.resource.width = info.width.toLong()
                }
                // Images have no speed or sound, so every speed value and curve is reset to 1 and
                // volume to 0. Videos take volume 0 when the original audio is muted, otherwise 1.
                if (!isVideo) {
                    absSpeed = 1f
                    videoSeg.clearCurveSpeedPoint()
                    videoSeg.clearSegCurveSpeedPoint()
                    speed = 1f
                    videoSeg.speed = 1f
                    videoSeg.volume = 0f
                } else {
                    if (editorContext.getVariable<Boolean>("ori_audio_mute_event", false)) {
                        videoSeg.volume = 0f
                    } else {
                        videoSeg.volume = 1f
                    }
                }

                // Crop and its stored offsets, scale and angle belong to the old media, so they
                // are removed.
                NLESegmentVideo.dynamicCast(mainSegment)?.crop = null
                removeExtraWithKey("crop_transX")
                removeExtraWithKey("crop_transY")
                removeExtraWithKey("crop_scale")
                removeExtraWithKey("crop_degree")
                // With any zero dimension the ratio cannot be computed, so the replace is
                // committed here without clearing game play or touching masks.
                if (videoSeg.resource.height == 0L || videoSeg.resource.width == 0L || info.width == 0 || info.height == 0) {
                    onSlotResourceReplace?.invoke(this)
                    done(editorContext)
                    updateFunctionEnable()
                    return
                }
                if (info.rotation == 90 || info.rotation == 270) {
                    videoSeg.resource.height = info.width.toLong()
                    videoSeg.resource.width = info.height.toLong()
                } else {
                    videoSeg.resource.height = info.height.toLong()
                    videoSeg.resource.width = info.width.toLong()
                }

                // Game play effects on the slot are cleared because they were applied to the old
                // media.
                CKServiceProvider.gamePlayService?.tryClearGamePlay(
                        activity,
                        this
                )
                if (masks.isEmpty()) {
                    onSlotResourceReplace?.invoke(this)
                    done(editorContext)
                    updateFunctionEnable()
                    return
                }
                // Mask heights are recomputed from their width only when the ratio changed. From
                // 1920x1080 to 1080x1920 the new ratio is 0.5625, so a mask of width 0.4 gets
                // height about 0.711.
                val newResRatio =
                        videoSeg.resource.width.toFloat() / videoSeg.resource.height
                if (lastResRatio != newResRatio) {
                    masks.forEach {
                        it.segment.height = it.segment.width / newResRatio
                    }
                }
                onSlotResourceReplace?.invoke(this)
                done(editorContext)
                updateFunctionEnable()
                return
            }
        }
    }

    /**
     * Adds the first picked item to a sub-track at the playhead and selects it in PIP state; only
     * one item is used. The start is curPosition times 1000, so 3200 ms gives 3,200,000 µs.
     */
    fun processPipVideoResult(select: MutableList<EditMedia>): Boolean {
        if (select.isNotEmpty()) {
            val media = select[0]
            val start = editorContext.player.curPosition() * 1000L
            val slot = editorContext.editor.addMediaToSubTrack(
                    media,
                    ImportParam(
                            start = start,
                            imageDuration = KVSettingsManager.get(
                                SettingsKey.PICTURE_TRACK_TIME,
                                4000L
                            ),
                        )
            )

            enterEditorMode("material_video")
            previewPanel?.updateTimeline(start)
            multiTrackController?.switchSubTrackUIState(TrackState.PIP)
            multiTrackController?.selectSlot(slot!!)

            // Once ten or more sub-tracks exist a warning toast is shown; the media has already
            // been added.
            if (getSubTrackSize(editorContext.getNLEModel()) >= 10) {
                Toaster.show("继续添加更多画中画视频可能会影响预览体验")
            }

            return true
        }

        return false
    }

    /**
     * Recomputes which function items are disabled for the selected slot from its game play type,
     * its resource type and whether it sits on the main track. Items disabled last time but not
     * now are re-enabled; with {type_cut_volume, type_cut_speed} before and {type_cut_volume} now,
     * only type_cut_speed is enabled. No selected track or slot leaves everything as it was.
     */
    internal fun updateFunctionEnable() {
        val track = editorContext.selectedTrack ?: return
        val slot = editorContext.selectedTrackSlot ?: return

        val type = slot.mainSegment?.type
        val disabledFunctionItems = mutableSetOf<String>()

        // A 3D game play locks most cut tools, while silky speed only blocks audio split, reverse
        // and freeze; other or missing types add nothing here.
        when (CKServiceProvider.gamePlayService?.getApplyGamePlayType(slot)) {
            ResourceType.GamePlayType._3D -> {
                disabledFunctionItems.addAll(
                        arrayOf(
                                "type_cut_speed",
                                "type_cut_volume",
                                "type_cut_anim",
                                "TYPE_AI_MATTING",
                                "type_split_audio",
                                "type_video_mask",
                                "type_cut_replace",
                                "type_cut_change_alpha",
                                "type_cut_change_voice",
                                "type_cut_reverse",
                                "type_cut_freeze"
                        )
                )
            }
            ResourceType.GamePlayType.SILKY_SPEED -> {
                disabledFunctionItems.addAll(
                        arrayOf(
                                "type_split_audio",
                                "type_cut_reverse",
                                "type_cut_freeze"
                        )
                )
            }
            else -> {
                // do nothing
            }
        }

        when {
            type == NLEResType.VIDEO -> {
                val videoSeg = NLESegmentVideo.dynamicCast(slot.mainSegment)
                // A reversed video has its volume and voice change disabled.
                if (videoSeg?.rewind == true) {
                    disabledFunctionItems.addAll(
                            arrayOf(
                                    "type_cut_volume",
                                    "type_cut_change_voice"
                            )
                    )
                }
                // Volume is also disabled once the slot's audio has been extracted, marked by the
                // extra value "1".
                if (slot.getExtra("kNLEAudioExtracted") == "1") {
                    disabledFunctionItems.add("type_cut_volume")
                }
            }
            type == NLEResType.AUDIO -> {
                disabledFunctionItems.addAll(
                        arrayOf(
                                "type_cut_freeze",
                                "type_cut_volume",
                                "type_cut_speed",
                                "type_cut_reverse",
                                "type_split_audio",
                        )
                )
            }
            else -> {
                disabledFunctionItems.addAll(
                        arrayOf(
                                "type_cut_freeze",
                                "type_cut_volume",
                                "type_cut_speed",
                                "type_cut_change_voice",
                                "type_split_audio",
                                "type_cut_reverse",
                        )
                )
            }
        }

        // Blend mode is disabled for main-track slots.
        if (track.mainTrack) {
            disabledFunctionItems.add("type_cut_blendmode")
        }

        val enableFunctionItems = disabledFunctions.toHashSet().apply {
            removeAll(disabledFunctionItems)
        }

        funcBarController?.functionManager?.disableFuncItems(disabledFunctionItems.toTypedArray())
        funcBarController?.functionManager?.enableFuncItems(enableFunctionItems.toTypedArray())

        // Saved so the next call can work out which items to re-enable.
        this.disabledFunctions = disabledFunctionItems
    }

    /**
     * Builds the tip view only once with padding, top-centred layout and white 12 sp text. It is
     * added to the preview frame only while it has no parent, so repeated calls just update the
     * text and make it visible.
     */
    private fun showRotateDegree(degree: String) {
        if (rotateTipsView == null) {
            rotateTipsView = TextView(activity).apply {
                setPadding(
                        SizeUtil.dp2px(8f), 0,
                        SizeUtil.dp2px(6f), 0
                )
                val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = SizeUtil.dp2px(4f)
                }
                this.layoutParams = layoutParams
                setTextColor(
                        ContextCompat.getColor(
                                activity, R.color.white
                        )
                )
                this.textSize = 12f
            }
        }

        rotateTipsView?.let {
            //加到父view上
            if (it.parent == null) {
                activity.findViewById<FrameLayout>(R.id.fr_preview).addView(it)
            }
            it.text = degree
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * GONE hides the tip but keeps it attached, so showRotateDegree can reuse the same view.
     */
    private fun hideRotateDegree() {
        rotateTipsView?.let {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * 进入指定 material 编辑态
     */
    internal fun enterEditorMode(materialKey: String) {
        // With automatic material selection on, the mode is only entered; otherwise it is entered
        // and locked to that material.
        if (EditorSDK.getInstance().config.enableAutoMaterialSelected) {
            previewPanel?.enterMaterialEditMode(materialKey)
        } else {
            previewPanel?.enterAndLockMaterialEditMode(materialKey)
        }
    }

    /**
     * 退出当前编辑态
     */
    internal fun exitCurrentEditMode() {
        // Mirrors enterEditorMode: with automatic selection the current mode is exited, otherwise
        // edit mode is switched off as a whole.
        if (EditorSDK.getInstance().config.enableAutoMaterialSelected) {
            previewPanel?.exitCurrentEditMode()
        } else {
            previewPanel?.enableEditMode(false)
        }
    }
}
