/*
 * Fetches a URL through a chain of pipeline stages and delivers the parsed model. The stages run
 * in order: network fetch, response to JSON string, parsing into responseModel, a data check, then
 * an overridable post-processor. A failed attempt is retried up to retryCount times. The outcome
 * goes first to dependent DAG tasks and then, when taskFlag is non-blank, to the listener
 * registered under taskFlag on the main thread.
 */
package com.ss.ugc.effectplatform.task.dag

import belvanex.foundation.task.IPipeLine
import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.bridge.network.NetResponse
import com.ss.ugc.effectplatform.listener.IEffectPlatformBaseListener
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.task.pipline.DataCheckerPipeLine
import com.ss.ugc.effectplatform.task.pipline.JsonParserPipeLine
import com.ss.ugc.effectplatform.task.pipline.NetRequestFetcherPipeLine
import com.ss.ugc.effectplatform.task.pipline.NetResponseJsonStringPipeLine
import kotlin.reflect.KClass

/**
 * it support directly providing the T model, and will response the [ExceptionResult] when some exception occur and return the T model as well while
 * the execution of task succeed.
 * @see IEffectPlatformBaseListener
 */
open class BaseUrlFetcherTask<T : Any>(private val executionContext: ExecutionContext,
                                       private val retryCount: Int,
                                       private val request: NetRequest,
                                       private val responseModel: KClass<T>/*eg: EffectListResponse*/,
                                       private val taskFlag: String = "") : DagTask() { // key of the listener notified on success or failure

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // i counts failed attempts; with retryCount 3, the third failure makes i reach 3 and
        // reports that attempt's exception.
        var i = 0
        while (i < retryCount) {
            try {
                // The chain is rebuilt on every attempt, and each stage's output feeds the next. A
                // failing cast of the network worker is caught like any other exception and uses
                // up an attempt.
                val urlFetcherPipeLine = NetRequestFetcherPipeLine(executionContext.effectNetWorker.get() as INetworkClient) +
                        NetResponseJsonStringPipeLine() +
                        JsonParserPipeLine(executionContext.jsonConverter, responseModel) +
                        DataCheckerPipeLine() + getDataPostProcessorPipeLine()
                val result = urlFetcherPipeLine.doJob(request)
                onSuccess(result as T)
                return
            } catch (e: Exception) {
                i++
                if (i == retryCount) {
                    onFail(ExceptionResult(e))
                    return
                }
            }
        }
        // Reached only when retryCount is zero or negative, so no request is ever sent.
        onFail(ExceptionResult(10005))
    }

    /**
     * The default stage returns the parsed model unchanged; override it to transform the model
     * before onSuccess receives it.
     */
    protected open fun getDataPostProcessorPipeLine(): IPipeLine<T, T> = object : IPipeLine<T, T> {
        override fun doJob(param: T): T = param
    }

    protected open fun onSuccess(result: T) {
        // Dependents are notified synchronously, while the listener call is posted, so dependent
        // tasks may start before the listener fires.
        notifyBehindTasksSuccess() // first notify the tasks that rely on this task to execute.
        if (taskFlag.isBlank()) {
            return
        }
        runOnMainThread {
            executionContext.callbackManager.getEffectPlatformBaseListener(taskFlag)?.onSuccess(result)
            // The listener is removed after one callback, so each registration is answered at most
            // once; removal also runs when no listener was found.
            executionContext.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    protected open fun onFail(exceptionResult: ExceptionResult) {
        // When the result carries no exception, a generic one is passed so dependents are still
        // released.
        notifyBehindTasksFailed(exceptionResult.exception ?: RuntimeException("un know error"))
        if (taskFlag.isBlank()) {
            return
        }
        runOnMainThread {
            executionContext.callbackManager.getEffectPlatformBaseListener(taskFlag)?.onFail(null, exceptionResult)
            executionContext.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }

    }

    /**
     * taskFlag serves as the task id and is empty by default.
     */
    override fun getId() = taskFlag

    override fun cancel() {
    }
}
