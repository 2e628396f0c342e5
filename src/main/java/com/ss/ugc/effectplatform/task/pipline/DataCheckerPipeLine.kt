/*
 * Stops a pipeline when a network response reports a failing status code, and passes every other
 * value through unchanged.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.logger.Logger
import belvanex.foundation.task.IPipeLine
import com.ss.ugc.effectplatform.exception.StatusCodeException
import com.ss.ugc.effectplatform.model.NetResponseChecker

class DataCheckerPipeLine<T> : IPipeLine<T, T> {

    companion object {
        const val TAG = "DataCheckerProcessor"
    }

    /**
     * Values that do not implement `NetResponseChecker` are never checked. A failing check throws
     * `StatusCodeException` carrying the response's code and message.
     */
    override fun doJob(param: T): T {
        // 检查result数据是否正常
        if (param is NetResponseChecker &&
            param.checkStatusCode().not()
        ) {
            Logger.e(TAG, "code non-zero")
            throw StatusCodeException(param.statusCode, param.responseMessage)
        }

        return param
    }
}
