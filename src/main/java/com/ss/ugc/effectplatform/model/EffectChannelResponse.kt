/*
 * The listener-facing shape of a panel: all of its effects in one list, plus one response per
 * category with that category's effects and paging state.
 */
package com.ss.ugc.effectplatform.model

/**
 * A panel's effects by category, as handed to listeners.
 */
class EffectChannelResponse(var panel: String? = null) {
    /**
     * Declared non-null, so it holds an empty list until it is filled and is never null.
     */
    var all_category_effects: List<Effect> = ArrayList()
    var category_responses: List<EffectCategoryResponse> = ArrayList()
    var panel_model: EffectPanelModel? = null
}

class EffectCategoryResponse(
    var id: String = "",
    var name: String = "",
    var key: String = "",
    var icon_normal_url: UrlModel? = null,
    var icon_selected_url: UrlModel? = null,
    var cursor: Int? = null,
    var has_more: Boolean? = null,
    var total_effects: List<Effect> = ArrayList(),
    var tags: List<String>? = null,
    var tags_updated_at: String? = null
) {
    /**
     * This is not a constructor parameter, so it stays null unless it is set afterwards.
     */
    var collection_effect: List<Effect>? = null
    var is_default: Boolean = false
    var extra: String? = null
}
