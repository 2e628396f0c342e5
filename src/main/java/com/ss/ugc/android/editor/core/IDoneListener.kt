package com.ss.ugc.android.editor.core

/**
 * Told each time the editor core records an undo point.
 */
interface IDoneListener {
    fun onDone()
}
