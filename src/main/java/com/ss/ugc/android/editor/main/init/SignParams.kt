package com.ss.ugc.android.editor.main.init

/**
 * The keys and scope a signed open-API request is made with.
 */
data class SignParams(
    val accessKey: String,
    val secretKey: String,
    val region: String,
    val service: String
)
