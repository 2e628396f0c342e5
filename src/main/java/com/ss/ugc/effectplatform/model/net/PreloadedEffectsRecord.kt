package com.ss.ugc.effectplatform.model.net

/**
 * The effects and models already preloaded, by md5.
 */
class PreloadedEffectsRecord(
    var effect_list: List<PreloadedItem>? = null,
    var model_list: List<PreloadedItem>? = null
) {
    class PreloadedItem(var md5: String = "")
}
