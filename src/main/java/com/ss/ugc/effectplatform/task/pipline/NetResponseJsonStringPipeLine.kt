/*
 * Pipeline step that reads a network response's body stream into a single string for the next
 * step.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.task.IPipeLine

import com.ss.ugc.effectplatform.bridge.network.NetResponse
import com.ss.ugc.effectplatform.extension.convertToString

class NetResponseJsonStringPipeLine: IPipeLine<NetResponse, String> {
    override fun doJob(param: NetResponse): String {
        return param.bodyStream.convertToString()
    }
}
