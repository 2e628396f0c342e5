package com.ss.ugc.android.editor.core.handler.real

import android.os.Handler
import android.os.Looper
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.NLEPlayer
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.commitByLevel

/**
 * What every editing handler reads from its session: model, engine editor, player, selection.
 */
abstract class BaseNLEHandler(protected val editorContext: IEditorContext) {
    val nleEditor: NLEEditor get() = editorContext.nleEditor
    val nleModel: NLEModel get() = nleEditor.model
    protected val player: NLEPlayer get() = editorContext.player
    protected val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    protected val selectedNleTrack: NLETrack? get() = editorContext.selectedTrack
    protected val selectedNleTrackSlot: NLETrackSlot? get() = editorContext.selectedTrackSlot

    /** The slot a freeze frame covers: the selected one. */
    protected val selectedNleCoverTrackSlot: NLETrackSlot? get() = editorContext.selectedTrackSlot

    /** Drops the slot's keyframes that its new range leaves out. */
    protected fun NLETrackSlot.adjustKeyFrame() = editorContext.keyframeEditor.adjustKeyFrame(this)

    /** Applies pending edits as far as [commitLevel] says (null: apply and record [msg] as an undo point). */
    protected fun executeCommit(commitLevel: CommitLevel?, msg: String? = null) = nleEditor.commitByLevel(commitLevel, msg)
}
