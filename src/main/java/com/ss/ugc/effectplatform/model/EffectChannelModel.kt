/*
 * Holds a panel's cached channel data with its category and panel entries. Each checkValued method
 * reports whether an instance holds the minimum it needs.
 */
package com.ss.ugc.effectplatform.model

/**
 * A panel's effects as cached: all its effects, its categories (listing effect ids) and its
 * collection.
 */
class EffectChannelModel(
    var effect_list: List<Effect>? = null,
    var category_list: List<EffectCategoryModel> = ArrayList(),
    var collection_list: List<Effect>? = null,
    var panel_model: EffectPanelModel? = null
) {
    /**
     * A null effect list makes the model unusable even when it has categories; an empty list still
     * counts as valued.
     */
    fun checkValued(): Boolean = effect_list != null
}

class EffectCategoryModel(
    var id: String = "",
    var name: String = "",
    var key: String = "",
    var effects: List<String>? = null,
    var tags: List<String>? = null,
    var tags_updated_at: String? = null,
    var is_default: Boolean = false,
    var extra: String? = null
) {
    /**
     * A blank id or name, such as " ", makes the category invalid.
     */
    fun checkValued(): Boolean = id.isNotBlank() && name.isNotBlank()
}

class EffectPanelModel(
    var id: String? = null,
    var text: String? = null,
    var icon_url: UrlModel? = null,
    var extra: String? = null
)
