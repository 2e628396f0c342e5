package com.ss.ugc.android.editor.base.resource

/**
 * Music the host hands the editor for its next start: a music list file, and a track (path and
 * title) the editor adds on opening, then clears.
 */
object ResourceHelper {
    @JvmField
    var MUSIC_JSON_FILE_PATH: String = ""

    @JvmField
    var Default_APPEND_MUSIC_FILE_PATH: String = ""

    @JvmField
    var Default_APPEND_MUSIC_FILE_TITLE: String = ""
}
