package com.ss.ugc.effectplatform.model

/**
 * A file reachable under several url prefixes: each prefix joined with [uri] is one url.
 */
class UrlModelWithPrefix(
    urlPrefixList: List<String> = emptyList(),
    urlSuffix: String? = null
) {
    val url_prefix: List<String> = urlPrefixList
    val uri: String? = urlSuffix
}
