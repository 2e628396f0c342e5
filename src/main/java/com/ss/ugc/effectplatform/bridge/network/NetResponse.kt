/*
 * Holds an HTTP response's status, body stream, length, error text and headers. On construction, a
 * header named x-tt-logid in any letter case, if non-blank, is prefixed onto errorMsg.
 */
package com.ss.ugc.effectplatform.bridge.network

class NetResponse(
    var statusCode: Int,
    var bodyStream: ByteReadStream,
    var contentLength: Long,
    var errorMsg: String? = null,
    var headers: Map<String, String>? = null
) {
    init {
        // Keys are lowercased before matching, so "X-TT-LogId" also counts; only the first match
        // is used.
        val keySet =
            headers?.keys?.filter { it.lowercase() == "x-tt-logid" }.orEmpty()
        if (keySet.isNotEmpty()) {
            // Prefix the error message with the log id when the header carries a value
            if (!this.headers?.get(keySet[0]).isNullOrBlank()) {
                // For example, log id abc and a null errorMsg give "x-tt-logid: abc errorMsg:
                // null".
                this.errorMsg = "x-tt-logid: ${this.headers?.get(keySet[0])} errorMsg: ${this.errorMsg}"
            }
        }
    }

    constructor(
        statusCode: Int,
        bodyStream: ByteReadStream,
        contentLength: Long,
        errorMsg: String? = null
    ) : this(statusCode, bodyStream, contentLength, errorMsg, null)

}
