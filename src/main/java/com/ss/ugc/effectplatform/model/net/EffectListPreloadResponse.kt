/*
 * Exposes status_code and message through NetResponseChecker. BaseNetworkTask therefore treats a
 * status_code other than 0 as a failure before any of the effect lists reach a listener.
 */
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.NetResponseChecker

/**
 * The effects to preload, with their collections and bound effects.
 */
class EffectListPreloadResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: List<Effect>? = null,
    var collection: List<Effect>? = null,
    var bind_effects: List<Effect>? = null,
    var url_prefix: List<String>? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message
}
