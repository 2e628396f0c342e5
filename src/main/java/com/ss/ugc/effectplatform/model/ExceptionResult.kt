package com.ss.ugc.effectplatform.model

import com.ss.ugc.effectplatform.exception.NetException
import com.ss.ugc.effectplatform.exception.StatusCodeException

/**
 * A failure as listeners see it: an error code, its message and the exception, if any.
 */
class ExceptionResult {
    var errorCode: Int = 1
        private set
    var msg: String? = null
        private set
    var exception: Exception? = null
        private set

    constructor(errorCode: Int) {
        this.errorCode = errorCode
        this.msg = "error code $errorCode"
    }

    /**
     * Takes the status code of a network or status-code failure as error code.
     */
    constructor(exception: Exception) {
        this.exception = exception
        this.msg = exception.message
        errorCode = when (exception) {
            is NetException -> exception.statusCode
            is StatusCodeException -> exception.statusCode
            else -> 10005
        }
    }

    /**
     * A failure of [exception] reported under [errorCode].
     */
    constructor(errorCode: Int, exception: Exception) {
        this.errorCode = errorCode
        this.exception = exception
        this.msg = exception.message
    }

    override fun toString(): String = "ExceptionResult{errorCode=$errorCode, msg=$msg, exception=$exception}"
}
