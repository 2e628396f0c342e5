/*
 * Subclasses supply the request and the parsing, while execute owns the retry loop and the mapping
 * of errors. Each outcome goes, on the main thread, to the listener that CallbackManager holds
 * under the task flag, and that listener is then removed.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.concurrent.clock.DefaultClock
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.exception.JsonException
import com.ss.ugc.effectplatform.exception.NetException
import com.ss.ugc.effectplatform.exception.StatusCodeException
import com.ss.ugc.effectplatform.extension.convertToString
import com.ss.ugc.effectplatform.listener.CallbackManager
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.NetResponseChecker

/**
 * Sends [buildRequest], parses the reply as R ([parseResponse]) and reports it, trying up to
 * [getRetryCount] times. Only status 200 with a reply whose status code says success counts;
 * failures other than network or status-code ones are reported under [getFailCode]. T is the data
 * the reply carries.
 */
abstract class BaseNetworkTask<T, R : Any>(
    private val netClient: INetworkClient?,
    private val jsonConverter: IJsonConverter?,
    private val callbackManager: CallbackManager,
    private val taskFlag: String,
    protected val verifySignature: Boolean
) : BaseTask(taskFlag, callbackManager) {

    /**
     * Returning null fails the task at once, without any network call.
     */
    abstract fun buildRequest(): NetRequest?

    abstract fun parseResponse(jsonConverter: IJsonConverter, responseString: String): R?

    open fun getRetryCount(): Int = 1

    open fun getFailCode(): Int = 10002

    override fun execute() {
        val startTime = DefaultClock.currentTimeMillis
        val request = buildRequest()
        if (request == null) {
            onFailure(null, null, ExceptionResult(getFailCode()))
            return
        }
        var failure = ExceptionResult(getFailCode())
        // At least one attempt runs even when getRetryCount returns 0 or less. For example, 3
        // gives up to three attempts, and only the last failure is reported.
        repeat(maxOf(1, getRetryCount())) {
            // This return leaves execute itself, so a canceled task reports neither success nor
            // failure.
            if (isCanceled) return
            try {
                // A missing client counts as a network failure with status 3 and is retried like
                // any other failure.
                val client = netClient ?: throw NetException(3, "networker is null!")
                val response = client.fetchFromNetwork(request)
                if (response.statusCode != 200) {
                    throw NetException(response.statusCode, response.errorMsg)
                }
                val body = response.bodyStream.convertToString()
                // Taken once the body has been read, this splits the elapsed time into network
                // time and parse time for onSuccess.
                val netTime = DefaultClock.currentTimeMillis
                val converter = jsonConverter ?: throw JsonException("json converter is null!")
                val result = parseResponse(converter, body) ?: throw JsonException("empty reply")
                // Only results that implement NetResponseChecker have their status_code checked;
                // other result types pass once they are parsed.
                if (result is NetResponseChecker && !result.checkStatusCode()) {
                    throw StatusCodeException(result.statusCode, result.responseMessage)
                }
                onSuccess(startTime, netTime - startTime, DefaultClock.currentTimeMillis - netTime, result)
                // Returns from execute, which ends the retries after the first success.
                return
            } catch (e: NetException) {
                failure = ExceptionResult(e)
            } catch (e: StatusCodeException) {
                failure = ExceptionResult(e)
            } catch (e: Exception) {
                // JSON and other failures keep the exception but take the fail code (10002 by
                // default) instead of ExceptionResult's 10005.
                failure = ExceptionResult(getFailCode(), e)
            }
        }
        // Reached only after every attempt has failed; it reports the request url with the last
        // attempt's failure.
        onFailure(request.url, null, failure)
    }

    /**
     * Hands [result] to the listener on the main thread, once.
     */
    open fun onSuccess(startTime: Long, netTime: Long, jsonTime: Long, result: R) {
        // The listener is removed after the callback, so any later report for this flag finds no
        // listener.
        runOnMainThread {
            callbackManager.getEffectPlatformBaseListener(taskFlag)?.onSuccess(result)
            callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    open fun onFailure(requestedUrl: String?, remoteIp: String?, exceptionResult: ExceptionResult) {
        runOnMainThread {
            callbackManager.getEffectPlatformBaseListener(taskFlag)?.onFail(null, exceptionResult)
            callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }
}
