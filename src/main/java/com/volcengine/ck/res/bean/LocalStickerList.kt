package com.volcengine.ck.res.bean

/**
 * The bundled stickers.json: { "stickers": [ { "name", "path", "icon", "tag", "tips" } ] }.
 * path and icon are relative to the sticker folder; tag names the page the sticker shows on.
 */
data class LocalStickerList(val stickers: List<LocalStickerItem> = emptyList())

data class LocalStickerItem(
    val name: String = "",
    val path: String = "",
    val icon: String = "",
    val tag: String = "",
    val tips: String = ""
)
