/*
 * Holds the method, path, query and header map of a signed request, and setHeaders fills the JSON
 * content type, fixed host, body hash and date headers.
 */
package com.talnenor.solution.nlerequest

data class RequestInfo(
    var method: String = "POST",
    var uri: String = "/",
    var queryString: String = "",
    var headers: HashMap<String, String> = HashMap()
) {
    fun setHeaders(bodySHA256: String, date: String) {
        headers["content-type"] = "application/json"
        headers["host"] = "open.volcengineapi.com"
        headers["x-content-sha256"] = bodySHA256
        headers["x-date"] = date
    }
}
