package com.dalrivio.verecorder.record.preview.model

/** The editor's "onVideoCompileDone" message (JSON), handed back to the recorder's caller. */
data class VideoCompileDoneModel(
    val path: String? = null,
    val cover: String? = null,
    val draftId: String? = null,
    val stickerId: String? = null,
    val stickerName: String? = null
)
