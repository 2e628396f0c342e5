package com.ss.ugc.effectplatform.exception

class JsonException(message: String?) : Exception(message)

/**
 * A request that failed or was answered with a status other than 200.
 */
class NetException(val statusCode: Int, message: String?) : Exception(message)

/**
 * The server answered, but its status_code says the request failed.
 */
class StatusCodeException(val statusCode: Int, message: String?) : Exception(message)

class UnzipException(message: String?) : Exception(message)
