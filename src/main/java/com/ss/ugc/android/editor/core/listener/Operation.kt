/*
 * The history step an undo/redo listener is told about.
 */
package com.ss.ugc.android.editor.core.listener

enum class Operation {
    UNDO,
    REDO
}
