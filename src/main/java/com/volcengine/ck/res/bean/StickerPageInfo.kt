package com.volcengine.ck.res.bean

/**
 * One tab of the sticker panel: its title and its stickers in order.
 */
data class StickerPageInfo(val title: String, val list: List<StickerItem>)
