package com.ss.ugc.android.editor.base.theme

/**
 * Screen-wide looks of the editor: the close icon and the background of the common buttons (0 keeps
 * the layout's own).
 */
class GlobalUIConfig(
    var closeIconRes: Int = 0,
    var commonBackgroundRes: Int = 0
)
