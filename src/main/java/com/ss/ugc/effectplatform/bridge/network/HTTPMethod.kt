/*
 * Names the two HTTP methods a network request can be sent with.
 */
package com.ss.ugc.effectplatform.bridge.network

enum class HTTPMethod {
    GET,
    POST
}
