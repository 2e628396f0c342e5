package com.volcengine.ck.res.bean

/**
 * One sticker of the panel. Compared by identity: the panel keys its rows by the item while its
 * status and progress change.
 */
class StickerItem(
    val name: String,
    val displayName: String,
    val tips: String,
    var resStatus: ResStatus,
    val iconUrl: String,
    val sourcePath: String
) {
    /**
     * Download progress 0..1 while resStatus is LOADING.
     */
    var progress: Float = 0f

    val iconUri: String get() = iconUrl

    val title: String get() = displayName

    val stickerId: String get() = name

    /**
     * The sticker's folder on disk, which the recorder loads as a composer node.
     */
    val resPath: String get() = sourcePath
}
