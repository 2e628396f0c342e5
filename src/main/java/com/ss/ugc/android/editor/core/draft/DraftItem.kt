package com.ss.ugc.android.editor.core.draft

/**
 * One saved draft: the model JSON, its length (ms), cover icon path, times (ms since the epoch),
 * id, media size (bytes), name and the sticker it was recorded with.
 */
data class DraftItem(
    var draftData: String,
    var duration: Long,
    var icon: String?,
    var createTime: Long,
    var updateTime: Long,
    var uuid: String,
    var draftSize: Long,
    var name: String,
    var stickerId: String = "",
    var stickerName: String = ""
)
