/*
 * Collects relative request paths for the effect platform's server API as compile-time constants.
 * They are grouped by feature: effect lists and categories, favorites, preloading and search, hot
 * and feed effects, panels, models, info stickers, moji resources and GIF stickers.
 */
package com.ss.ugc.effectplatform

object NetConstants {
    /**
     * The category routes differ only by suffix: the base path, v2, theme and check are separate
     * endpoints.
     */
    const val ROUTE_LIST = "/v3/effect/list"
    const val ROUTE_CATEGORY_EFFECT_V2 = "/category/effects/v2"
    const val ROUTE_CATEGORY_EFFECT = "/category/effects"
    const val ROUTE_CATEGORY_EFFECT_THEME = "/category/effects/theme"
    const val ROUTE_CATEGORY_CHECK_UPDATE = "/category/check"

    /**
     * Favorite and by-resource queries share the /v3/effect prefix with the list route.
     */
    const val ROUTE_FAVORITE_LIST = "/v3/effect/my"
    const val ROUTE_FAVORITE = "/v3/effect/favorite"
    const val ROUTE_GET_LIST_BY_RESOURCE = "/v3/effect/listByResourceId"

    const val ROUTE_PRELOAD_EFFECT = "/v3/effect/preload"
    const val ROUTE_SEARCH_EFFECT = "/search"
    const val ROUTE_SEARCH_EFFECT_NEW = "/search/effects"
    const val ROUTE_SEARCH_RECOMMEND = "/search/recommend"

    const val ROUTE_TOP_CHECKLIST_EFFECTS = "/topchecklist/effects"
    const val ROUTE_HOT_EFFECTS = "/hoteffects"
    /**
     * Unlike the other paths, this one sits under /aweme/v1 and ends with a slash.
     */
    const val ROUTE_INSPIRATION_FEED_EFFECTS = "/aweme/v1/inspiration/feed/"

    const val ROUTE_PANEL_INFO_ONE = "/panel/info/one"
    const val ROUTE_PANEL_INFO_V2 = "/panel/info/v2"
    const val ROUTE_PANEL_INFO = "/panel/info"
    const val ROUTE_PANEL_INFO_THEME = "/panel/info/theme"
    const val ROUTE_CHECK_UPDATE_PAGE = "/panel/check"

    /**
     * Model routes sit under /model/api.
     */
    const val ROUTE_SERVER_SDK_INFO = "/model/api/arithmetics"
    const val ROUTE_SINGLE_MODEL_INFO = "/model/api/model"

    const val ROUTE_EFFECT_LIST = "/v3/effects"

    const val ROUTE_INFO_STICKER_SEARCH_UPDATE = "/sticker/search"
    const val ROUTE_INFO_STICKER_RECOMMEND_UPDATE = "/sticker/recommend"
    const val ROUTE_INFO_STICKER_LIST = "/sticker/list"
    const val ROUTE_INFO_STICKER_CHECK_UPDATE = "/sticker/checkUpdate"

    const val ROUTE_CHECK_RESOURCE_LIST = "/moji/resource_lastest"
    const val ROUTE_GET_RESOURCE_LIST = "/moji/resource"
    const val ROUTE_QUERY_VIDEO_USED_STICKER = "/user/usedSticker"
    const val ROUTE_SCAN_QR = "/tidyEffect/secId"
    /**
     * It has no ROUTE_ prefix, but it is a path like the others.
     */
    const val QUERY_REWARD_EFFECTS = "/v3/effect/reward"

    // Gif 相关接口
    const val ROUTE_PROVIDER_RECOMMEND = "/stickers/recommend"
    const val ROUTE_PROVIDER_LIST_BY_GIF_ID = "/stickers/list"
    const val ROUTE_SEARCH_PROVIDER_LIST = "/stickers/search"
}
