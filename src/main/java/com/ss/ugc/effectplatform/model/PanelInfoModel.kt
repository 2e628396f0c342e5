package com.ss.ugc.effectplatform.model

import com.ss.ugc.effectplatform.model.net.CategoryEffectModel

/**
 * A panel as the server describes it, with the effects of its current category.
 */
class PanelInfoModel(
    var version: String? = null,
    var panel: String? = null,
    var front_effect: Effect? = null,
    var rear_effect: Effect? = null,
    var category_effects: CategoryEffectModel? = null,
    var url_prefix: List<String>? = null
)
