package com.ss.ugc.effectplatform.model

/**
 * A model already in the model cache, read from its file name.
 */
class LocalModelInfo(
    val name: String,
    val version: String,
    val size: Int,
    val md5: String?,
    val filePath: String
)
