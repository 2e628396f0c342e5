package com.volcengine.ck.res.sticker

import com.volcengine.ck.res.bean.StickerItem
import com.volcengine.ck.res.bean.StickerPageInfo

/**
 * Source of the recorder's sticker panel. Error codes: -1 download failed, -2 no network,
 * -3 file check failed, -4 unzip failed, -6 file not prepared.
 */
interface IStickerFetcher {

    fun getStickerList(success: (List<StickerPageInfo>) -> Unit, failed: (Int, String) -> Unit)

    /**
     * Makes the sticker's files ready on disk, reporting progress, then success or failure.
     */
    fun getStickerItem(stickerItem: StickerItem, listener: ResourceListener<StickerItem>)

    /**
     * Drops pending work and listeners.
     */
    fun clear()
}
