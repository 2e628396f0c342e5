package com.ss.ugc.android.editor.core.event

/**
 * Asks for the text panel; coverMode when the text is on the cover.
 */
data class ShowTextPanelEvent(val coverMode: Boolean = false)
