/*
 * A panel reply that lists several category effect models together with front and rear effects.
 * Its status_code and message back NetResponseChecker, so BaseNetworkTask fails any reply whose
 * status_code is not 0.
 */
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.NetResponseChecker

class PanelInfoWithOneEffectResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: PanelInfoWithOneEffectData? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message
}

/**
 * A panel with the effects shown before and after its categories.
 */
class PanelInfoWithOneEffectData(
    var front_effect: Effect? = null,
    var rear_effect: Effect? = null,
    var category_effect_list: List<CategoryEffectModel>? = null,
    var url_prefix: List<String>? = null
)
