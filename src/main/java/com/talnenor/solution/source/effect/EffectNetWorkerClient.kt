/*
 * Runs the effect platform's HTTP requests through OkHttp on the calling thread. The request is
 * built from the NetRequest's url, headers and body parameters, and the reply is wrapped as a
 * NetResponse whose BodyStream reads the OkHttp body lazily. After a successful reply the caller
 * must close the body through the stream's close.
 */
package com.talnenor.solution.source.effect

import com.ss.ugc.effectplatform.bridge.network.ByteReadStream
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.bridge.network.NetResponse
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * The effect platform's network client over OkHttp. A successful reply's body is handed on
 * unread; any other reply is read into the error message and closed.
 */
class EffectNetWorkerClient(private val client: OkHttpClient = sharedClient) : INetworkClient {

    override fun fetchFromNetwork(netRequest: NetRequest): NetResponse {
        val builder = Request.Builder().url(netRequest.url)
        netRequest.headers?.forEach { (name, value) -> builder.addHeader(name, value) }
        // Only POST gets a body; any other method goes out as the builder's default GET.
        if (netRequest.method == HTTPMethod.POST) {
            val params = netRequest.bodyParams.orEmpty()
            val contentType = netRequest.contentType
            builder.post(
                if (contentType != null && contentType.contains("json")) {
                    // A content type containing json sends the parameters as one JSON object;
                    // otherwise they go form-encoded, each value as its toString.
                    JSONObject(params).toString().toRequestBody(contentType.toMediaTypeOrNull())
                } else {
                    FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v.toString()) } }.build()
                }
            )
        }
        // execute blocks until the reply arrives, so this must not be called on Android's main
        // thread.
        val response = client.newCall(builder.build()).execute()
        val headers = response.headers.toMap()
        val body = response.body
        if (!response.isSuccessful || body == null) {
            // Reading the body's text consumes it, so the failed reply keeps only this message,
            // made of the code, the status message and any body text.
            val error = "HTTP ${response.code} ${response.message} ${body?.string().orEmpty()}".trim()
            response.close()
            return NetResponse(response.code, BodyStream(null), 0, error, headers)
        }
        return NetResponse(response.code, BodyStream(body), body.contentLength(), null, headers)
    }

    private class BodyStream(private val body: ResponseBody?) : ByteReadStream {
        /**
         * The stream is opened on first read, so a reply that is never read never opens one.
         */
        private val stream by lazy { body?.byteStream() }

        override fun available(): Boolean = body != null

        /**
         * -1 means the end of the data, and the empty stream of a failed reply gives it at once.
         */
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
            stream?.read(buffer, offset, length) ?: -1

        override fun close() {
            body?.close()
        }
    }

    companion object {
        private val sharedClient by lazy { OkHttpClient() }
    }
}
