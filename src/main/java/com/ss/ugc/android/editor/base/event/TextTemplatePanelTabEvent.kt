package com.ss.ugc.android.editor.base.event

/**
 * Opens the text template panel on tab [tab], at the template's text [index].
 */
data class TextTemplatePanelTabEvent(val tab: Int, val index: Int)
