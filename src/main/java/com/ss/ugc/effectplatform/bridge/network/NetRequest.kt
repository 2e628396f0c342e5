/*
 * Immutable HTTP request description; by default a form-encoded GET with no headers or body, and
 * useCommParam true.
 */
package com.ss.ugc.effectplatform.bridge.network

class NetRequest(
    val url: String,
    val method: HTTPMethod = HTTPMethod.GET,
    val headers: Map<String, String>? = null,
    val bodyParams: Map<String, Any>? = null,
    val contentType: String? = "application/x-www-form-urlencoded",
    val useCommParam: Boolean = true,
)
