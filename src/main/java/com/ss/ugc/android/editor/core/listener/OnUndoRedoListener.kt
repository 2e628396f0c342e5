/*
 * Called before and after each undo or redo step.
 */
package com.ss.ugc.android.editor.core.listener

interface OnUndoRedoListener {
    fun before(op: Operation)

    fun after(op: Operation, succeed: Boolean)
}
