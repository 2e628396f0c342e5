/*
 * Builds cache keys by joining a prefix and the request's arguments with underscores and passing
 * the result through DiskLruCache.toDiskLruCacheKey.
 */
package com.ss.ugc.effectplatform.util

import com.ss.ugc.effectplatform.cache.disklrucache.DiskLruCache

/**
 * Cache keys of the cached server replies; each is usable as a file name.
 */
object EffectCacheKeyGenerator {

    fun generatePanelKey(channel: String?, panel: String?): String = key("effect_channel", channel, panel)

    fun generatePanelInfoKey(
        channel: String?,
        panel: String,
        withCategoryEffect: Boolean,
        category: String?,
        cursor: Int,
        count: Int
    ): String = key("panel_info", channel, panel, withCategoryEffect, category, cursor, count)

    fun generateInfoStickerPanelKey(channel: String?, panel: String, count: Int?, cursor: Int?): String =
        key("info_sticker", channel, panel, count, cursor)

    fun generateInfoStickerVersionKey(panel: String): String = key("info_sticker_version", panel)

    /**
     * A null part is joined as "null", so generatePanelKey(null, "p") joins to
     * "effect_channel_null_p" before conversion.
     */
    private fun key(vararg parts: Any?): String = DiskLruCache.toDiskLruCacheKey(parts.joinToString("_"))
}
