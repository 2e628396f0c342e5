package com.ss.ugc.android.editor.base.data

/**
 * A piece of music offered to the user; duration in ms, uri where it is fetched from.
 */
class MusicItem {
    var id: Long = 0
    var title: String = ""
    var author: String = ""
    var uri: String = ""
    var duration: Int = 0
}
