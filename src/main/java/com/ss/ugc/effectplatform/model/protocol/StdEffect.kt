package com.ss.ugc.effectplatform.model.protocol

/**
 * An effect as third-party callers describe it. [filePath] is where it is (to be) unpacked; the
 * platform fills it in when blank.
 */
open class StdEffect(
    var id: String = "",
    var resource_id: String = "",
    var name: String = "",
    var uri: String? = null,
    var url_list: List<String>? = null,
    var need_unzip: Boolean? = true,
    var model_names: String? = null,
    var requirements: List<String>? = null,
    var extra: String? = null,
    var filePath: String = ""
)
