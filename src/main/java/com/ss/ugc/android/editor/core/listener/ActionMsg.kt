package com.ss.ugc.android.editor.core.listener

/**
 * The message stored with an undo point (as JSON): the action and, for value changes, the value
 * before and after.
 */
data class ActionMsg(val action: String, val before: String? = null, val after: String? = null)
