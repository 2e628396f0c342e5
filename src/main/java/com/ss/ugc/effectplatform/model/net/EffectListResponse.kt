/*
 * A reply holding a list of effects and URL prefixes. effect_list defaults to an empty list, and a
 * status_code other than 0 fails the check that BaseNetworkTask runs.
 */
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.NetResponseChecker

class EffectListResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var effect_list: List<Effect> = ArrayList(),
    var url_prefix: List<String>? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message
}
