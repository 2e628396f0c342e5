/*
 * The callback a task reports its result or its failure to.
 */
package com.ss.ugc.effectplatform.listener

import com.ss.ugc.effectplatform.model.ExceptionResult

interface IEffectPlatformBaseListener<in T> {
    fun onSuccess(response: T)

    fun onFail(failedResult: T?, exception: ExceptionResult)
}
