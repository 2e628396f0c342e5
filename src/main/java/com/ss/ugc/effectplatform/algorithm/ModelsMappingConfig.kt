package com.ss.ugc.effectplatform.algorithm

import com.ss.ugc.effectplatform.model.algorithm.ModelInfo

/**
 * Where the model list is asked for (host + [relativeUrl] with [params]), how the reply is read
 * ([convert] throws on a reply that says failure), and the key its last good reply is cached under.
 */
open class ModelsMappingConfig(
    val relativeUrl: String,
    val params: Map<String, String>,
    val convert: (response: String?) -> List<ModelInfo>?,
    val cacheTag: String
)
