/*
 * The reply that carries one themed category's effects and their URL prefixes. Its status fields
 * back NetResponseChecker, so BaseNetworkTask can reject failed replies.
 */
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.NetResponseChecker

class CategoryEffectsWithThemeResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: CategoryEffectsWithThemeData? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message
}

class CategoryEffectsWithThemeData(
    var category_effects_theme: CategoryEffectModel? = null,
    var url_prefix: List<String>? = null
)
