package com.ss.ugc.effectplatform.model

/**
 * A server reply that carries a status code; 0 means success.
 */
interface NetResponseChecker {
    val statusCode: Int
    val responseMessage: String?

    fun checkStatusCode(): Boolean = statusCode == 0
}
