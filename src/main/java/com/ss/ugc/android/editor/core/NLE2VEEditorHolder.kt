package com.ss.ugc.android.editor.core

/**
 * Holds what the editing screen hooks into the engine editor: the listener told of each undo
 * point the editor core records.
 */
object NLE2VEEditorHolder {
    @Volatile
    private var doneListener: IDoneListener? = null

    @JvmStatic
    fun setDoneListener(listener: IDoneListener?) {
        doneListener = listener
    }

    internal fun notifyDone() {
        doneListener?.onDone()
    }
}
