package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.NetResponseChecker
import com.ss.ugc.effectplatform.model.algorithm.ModelInfo

/**
 * The model list: for each algorithm (arithmetic), the models it may use.
 */
class DownloadableModelResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: Data? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message

    class Data(var arithmetics: Map<String, List<ModelInfo>>? = null)
}
