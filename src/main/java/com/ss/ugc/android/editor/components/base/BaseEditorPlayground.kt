package com.ss.ugc.android.editor.components.base

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEEditorListener
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.ss.ugc.android.editor.bottom.IFunctionBarController
import com.ss.ugc.android.editor.components.base.console.IConsoleBar
import com.ss.ugc.android.editor.components.base.console.PlayViewState
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.preview.IPreviewPanel
import com.ss.ugc.android.editor.track.PlayPositionState
import com.ss.ugc.android.editor.track.TrackPanel
import com.ss.ugc.android.editor.track.control.MultiTrackController
import java.util.concurrent.TimeUnit

/**
 * Joins the editor screen's parts (track panel, function bar, preview, console bar, from the
 * registered services) to its editing session: init hands each part to its onHandle… hook and
 * follows the model's changes.
 */
abstract class BaseEditorPlayground(val activity: FragmentActivity) {

    val editorContext: NLEEditorContext = ContextProvider.get(activity)

    val nleModel: NLEModel get() = editorContext.getNLEModel()

    val multiTrackController: MultiTrackController? get() = CKServiceProvider.trackService?.multiTrackController

    val trackPanel: TrackPanel? get() = multiTrackController?.trackPanel

    val previewPanel: IPreviewPanel? get() = CKServiceProvider.previewService?.previewPanel

    val funcBarController: IFunctionBarController?
        get() = CKServiceProvider.functionBarService?.getFuncBarController(activity)

    val consoleBar: IConsoleBar? get() = CKServiceProvider.consoleBarService?.consoleBar

    /** Where added media go on the main track: after the slot under the play head. */
    val slotInsertIndexInMainTrack: Int
        get() = (multiTrackController?.findMainTrackSlotByCurrentTime()?.index ?: -1) + 1

    /** Told of every change of the model (commit, undo, redo). */
    val nleListener = NLEEditorListener {
        activity.runOnUiThread {
            if (destroyed) return@runOnUiThread
            multiTrackController?.onNLEChange(nleModel)
            previewPanel?.updateNLEModel(nleModel)
            notifyPlayTimeChanged()
            onNleModelChanged(nleModel)
        }
    }

    fun init() {
        editorContext.getNLEEditor().addConsumer(nleListener)
        onInit()
        trackPanel?.let { onHandleTrackEvent(it) }
        funcBarController?.let { onHandleFuncBarEvent(it) }
        previewPanel?.let { onHandlePreviewEvent(it) }
    }

    /** The end of playback shows the play control again. */
    open fun onInit() {
        editorContext.player.getVideoPlayEndEvent().observe(activity) {
            setPlayViewState(PlayViewState.PAUSE)
        }
    }

    abstract fun onHandleTrackEvent(trackPanel: TrackPanel)

    abstract fun onHandleFuncBarEvent(funcBarController: IFunctionBarController)

    abstract fun onHandlePreviewEvent(previewPanel: IPreviewPanel)

    open fun onNleModelChanged(nleModel: NLEModel) {}

    /** Shows the length of the edit and the play position (ms) on the console bar. */
    fun notifyPlayTimeChanged() {
        consoleBar?.viewModel?.totalPlayTime?.value = editorContext.player.totalDuration()
        consoleBar?.viewModel?.currentPlayTime?.value = editorContext.player.curPosition()
    }

    fun setPlayViewState(state: PlayViewState) {
        consoleBar?.viewModel?.playViewState?.value = state
    }

    /** Stops playback and leaves the track panel's play head where it is. */
    fun stopTrack() {
        editorContext.player.pause()
        trackPanel?.updatePlayState(PlayPositionState(TimeUnit.MILLISECONDS.toMicros(editorContext.player.curPosition())))
    }

    /** Seeks the preview to [timeMs] and shows the position on the console bar. */
    fun handleSeekTime(timeMs: Long) {
        editorContext.player.seek(timeMs)
        consoleBar?.viewModel?.currentPlayTime?.value = timeMs
    }

    private var destroyed = false

    /** The parts are let go: model changes reach them no more. */
    open fun onDestroy() {
        destroyed = true
    }
}
