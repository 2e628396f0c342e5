@file:JvmName("UndoRedo")

package com.ss.ugc.android.editor.core

import com.ss.ugc.android.editor.core.listener.OnUndoRedoListener
import com.ss.ugc.android.editor.core.listener.Operation
import java.util.WeakHashMap

private val undoRedoListeners = WeakHashMap<IEditorContext, MutableList<OnUndoRedoListener>>()

/** [listener] is told before and after each undo and redo of [editorContext]. */
fun addUndoRedoListener(editorContext: IEditorContext, listener: OnUndoRedoListener) {
    synchronized(undoRedoListeners) { undoRedoListeners.getOrPut(editorContext) { ArrayList() }.add(listener) }
}

/** Steps the model back one undo point, telling the undo/redo listeners. */
fun IEditorContext.undo(): Boolean = undoRedo(Operation.UNDO) { nleEditor.undo() }

/** Steps the model forward one undo point, telling the undo/redo listeners. */
fun IEditorContext.redo(): Boolean = undoRedo(Operation.REDO) { nleEditor.redo() }

private fun IEditorContext.undoRedo(op: Operation, action: () -> Boolean): Boolean {
    val listeners = synchronized(undoRedoListeners) { undoRedoListeners[this]?.toList() } ?: emptyList()
    listeners.forEach { it.before(op) }
    val succeed = action()
    listeners.forEach { it.after(op, succeed) }
    return succeed
}
