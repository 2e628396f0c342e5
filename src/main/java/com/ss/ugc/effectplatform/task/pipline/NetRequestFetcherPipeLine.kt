/*
 * Pipeline step that sends a request through the injected network client and passes the response
 * on only when its status code is exactly 200.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.task.IPipeLine

import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.bridge.network.NetResponse
import com.ss.ugc.effectplatform.exception.NetException

import java.io.IOException

import org.json.JSONException

class NetRequestFetcherPipeLine(private val effectNetWorker: INetworkClient?) : IPipeLine<NetRequest, NetResponse> {
    @Throws(IOException::class, JSONException::class)
    override fun doJob(param: NetRequest): NetResponse {
        // A missing client becomes a NetException with code 3.
        val worker = effectNetWorker ?: throw NetException(3, "networker is null!")
        val response = worker.fetchFromNetwork(param)

        // Any other status, including other 2xx codes, throws a NetException with that status and
        // the response's error message.
        if (response.statusCode != 200) {
            throw NetException(response.statusCode, response.errorMsg)
        } else {
            return response
        }
    }
}
