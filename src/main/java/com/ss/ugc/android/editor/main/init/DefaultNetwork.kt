/*
 * Sends an editor request synchronously through one shared OkHttp client and turns the reply, or
 * an I/O failure, into a NetResponse.
 */
package com.ss.ugc.android.editor.main.init

import com.ss.ugc.android.editor.base.network.INetWorker
import com.ss.ugc.android.editor.base.network.NetResponse
import com.ss.ugc.android.editor.base.network.RequestInfo
import com.ss.ugc.android.editor.base.network.RequestType
import java.io.ByteArrayInputStream
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The editor's requests over OkHttp, for the account of the access key and secret key.
 */
class DefaultNetwork(val accessKey: String, val secretKey: String) : INetWorker {
    /**
     * One client serves every request, so OkHttp pools connections and threads across calls.
     */
    private val client = OkHttpClient()

    override fun execute(requestInfo: RequestInfo): NetResponse? {
        val builder = Request.Builder().url(requestInfo.url)
        // Only POST gets a body, and any other type goes out as OkHttp's default GET. A missing
        // body is sent as zero bytes, and an unparsable content type leaves the media type null.
        if (requestInfo.requestType == RequestType.POST) {
            builder.post((requestInfo.body ?: ByteArray(0)).toRequestBody(requestInfo.contentType?.toMediaTypeOrNull()))
        }
        return try {
            // use closes the response after its body is read into memory, and the returned stream
            // wraps that copy.
            client.newCall(builder.build()).execute().use {
                val body = it.body?.bytes()
                // The message is kept only for non-2xx codes.
                NetResponse(it.code, body?.let { bytes -> ByteArrayInputStream(bytes) }, if (it.isSuccessful) null else it.message)
            }
        } catch (e: IOException) {
            // A network failure comes back as code -1 with no body instead of an exception.
            NetResponse(-1, null, e.message)
        }
    }
}
