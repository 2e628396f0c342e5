package com.volcengine.ck.res

import com.volcengine.ck.res.sticker.IStickerFetcher
import com.volcengine.ck.res.sticker.LocalStickerFetcher

/**
 * Hands out the resource fetchers; stickers come from the bundled resources.
 */
object ResManager {

    private val localStickerFetcher: IStickerFetcher by lazy { LocalStickerFetcher() }

    fun getStickerFetcher(): IStickerFetcher = localStickerFetcher
}
