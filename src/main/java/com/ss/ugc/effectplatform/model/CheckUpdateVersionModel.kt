package com.ss.ugc.effectplatform.model

/**
 * The version of a list the server last sent.
 */
class CheckUpdateVersionModel {
    var version: String? = null
}
