package com.ss.ugc.effectplatform.model.algorithm

import com.ss.ugc.effectplatform.model.UrlModel

/**
 * A model as the server lists it; [type] is its size class.
 */
class ModelInfo {
    var name: String = ""
    var version: String = "0"
    var file_url: UrlModel? = null
    var type: Int = 0
}
