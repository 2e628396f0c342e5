package com.ss.ugc.android.editor.base.network

/**
 * A request the editor hands to the host's [INetWorker]: the url, the method, and for a POST the
 * body and its content type.
 */
class RequestInfo(val url: String) {
    var requestType: RequestType = RequestType.GET
    var contentType: String? = null
    var body: ByteArray? = null
}
