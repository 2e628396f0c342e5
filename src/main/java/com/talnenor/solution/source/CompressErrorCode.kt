/*
 * Integer codes passed to compose listeners for failure and cancellation.
 */
package com.talnenor.solution.source

class CompressErrorCode {
    companion object {
        const val COMPOSE_FAILURE = 10001
        const val COMPOSE_CANCEL = 10002
    }
}
