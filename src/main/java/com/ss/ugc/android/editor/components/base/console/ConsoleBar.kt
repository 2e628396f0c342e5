/*
 * Connects a console bar view and the activity's ConsoleBarViewModel in both directions.
 * Construction inflates the view once, sets click listeners on whichever controls the view gives
 * ids for, and subscribes the view to the model's LiveData for the activity's lifecycle. Undo and
 * redo clicks change the editor's history first, then refresh the enabled flags, and only then
 * post the event, so observers of consoleBarEvent already see the updated state.
 */
package com.ss.ugc.android.editor.components.base.console

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.components.base.console.view.IConsoleBarView
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.canRedo
import com.ss.ugc.android.editor.core.canUndo
import com.ss.ugc.android.editor.core.redo
import com.ss.ugc.android.editor.core.undo

/**
 * Binds [view] to the activity's console bar view model: a click on a control posts its event
 * (undo and redo are done here first), and the view follows the model's state.
 */
class ConsoleBar(private val activity: FragmentActivity, private val view: IConsoleBarView) : IConsoleBar {

    /**
     * Scoped to the activity, so other components of the same activity that ask ViewModelProvider
     * for this class get this same instance.
     */
    override val viewModel: ConsoleBarViewModel =
        ViewModelProvider(activity).get(ConsoleBarViewModel::class.java)

    /**
     * Resolved on first use, that is the first undo, redo or keyframe update, not at construction.
     */
    private val editorContext by lazy { ContextProvider.get(activity) }

    private val root = view.onCreateView()

    /**
     * A null id means the bar has no such control, so nothing is wired for it.
     */
    private fun control(id: Int?): View? = id?.let { root.findViewById(it) }

    init {
        control(view.getPlayViewId())?.setOnClickListener {
            // Acts as a toggle: while the model says PLAY, a click asks to pause; for PAUSE, or
            // before any state is set, it asks to play.
            viewModel.consoleBarEvent.value =
                if (viewModel.playViewState.value == PlayViewState.PLAY) ConsoleBarEvent.PAUSE else ConsoleBarEvent.PLAY
        }
        control(view.getUndoViewId())?.setOnClickListener {
            editorContext.undo()
            refreshUndoRedo()
            viewModel.consoleBarEvent.value = ConsoleBarEvent.UNDO
        }
        control(view.getRedoViewId())?.setOnClickListener {
            editorContext.redo()
            refreshUndoRedo()
            viewModel.consoleBarEvent.value = ConsoleBarEvent.REDO
        }
        control(view.getFullScreenViewId())?.setOnClickListener {
            viewModel.consoleBarEvent.value = ConsoleBarEvent.FULL_SCREEN
        }
        control(view.getKeyFrameViewId())?.setOnClickListener {
            viewModel.consoleBarEvent.value = ConsoleBarEvent.KEY_FRAME
        }
        viewModel.playViewState.observe(activity) { view.onPlayViewStateChanged(it) }
        viewModel.undoViewEnabled.observe(activity) { enable ->
            control(view.getUndoViewId())?.let { view.onViewStateChanged(it, enable) }
        }
        viewModel.redoViewEnabled.observe(activity) { enable ->
            control(view.getRedoViewId())?.let { view.onViewStateChanged(it, enable) }
        }
        viewModel.currentPlayTime.observe(activity) { view.onCurrentPlayTimeChanged(it, null) }
        viewModel.totalPlayTime.observe(activity) { view.onTotalPlayTimeChanged(it, null) }
    }

    private fun refreshUndoRedo() {
        viewModel.undoViewEnabled.value = editorContext.canUndo()
        viewModel.redoViewEnabled.value = editorContext.canRedo()
    }

    override fun updateKeyframeIcon() {
        val keyframeEditor = editorContext.keyframeEditor
        view.updateKeyframeIcon(editorContext.selectedTrackSlot != null, keyframeEditor.hasKeyframe())
    }
}
