package com.ss.ugc.effectplatform.model

/**
 * The newest resources: each has a name, a version and where to download it.
 */
class ResourceListModel(
    var url_prefix: List<String>? = null,
    var resource_list: List<Resource>? = null
) {
    class Resource(
        var name: String = "",
        var version: String = "",
        var uri: String? = null
    )
}
