/*
 * Holds the output path, cover and optional draft and sticker ids of a compile.
 */
package com.ss.ugc.android.editor.main.init.config

data class VideoCompileDoneModel(
    val path: String, val cover: String, val draftId: String?,
    val stickerId: String?, val stickerName: String?,
)
