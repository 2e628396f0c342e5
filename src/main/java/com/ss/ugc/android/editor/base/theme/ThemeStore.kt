package com.ss.ugc.android.editor.base.theme

/** The editor's UI settings. */
object ThemeStore {
    var trackUIConfig = TrackUIConfig()
}
