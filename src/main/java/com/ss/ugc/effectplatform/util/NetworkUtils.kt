/*
 * Builds GET urls by appending the parameters, UTF-8 url-encoded, as a query.
 */
package com.ss.ugc.effectplatform.util

import java.net.URLEncoder

object NetworkUtils {
    /**
     * Appends the parameters, url-encoded, as the query string of [url].
     */
    fun buildRequestUrl(params: Map<String, String>?, url: String): String {
        if (params.isNullOrEmpty()) return url
        val query = params.entries.joinToString("&") { (key, value) ->
            "${encode(key)}=${encode(value)}"
        }
        // Joins with "&" when the url already has a query, e.g. "h/p?a=1" plus b=2 gives
        // "h/p?a=1&b=2".
        return url + (if (url.contains('?')) "&" else "?") + query
    }

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
