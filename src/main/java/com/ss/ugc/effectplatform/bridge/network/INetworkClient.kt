/*
 * Contract for turning a NetRequest into a NetResponse, which may throw I/O or JSON errors.
 */
package com.ss.ugc.effectplatform.bridge.network

import java.io.IOException
import org.json.JSONException

interface INetworkClient {
    @Throws(IOException::class, JSONException::class)
    fun fetchFromNetwork(netRequest: NetRequest): NetResponse
}
