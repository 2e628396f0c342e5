package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.NetResponseChecker
import com.ss.ugc.effectplatform.model.algorithm.ModelInfo

/**
 * The reply to a request for one model by name.
 */
class SingleModelResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: ModelInfo? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message
}
