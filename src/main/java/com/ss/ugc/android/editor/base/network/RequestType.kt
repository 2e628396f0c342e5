/*
 * The HTTP method a RequestInfo carries; GET is its default.
 */
package com.ss.ugc.android.editor.base.network

enum class RequestType {
    GET, POST
}
