package com.ss.ugc.android.editor.base.network

import java.io.InputStream

/**
 * What an [INetWorker] got back: the HTTP code, the body, and the error message of a failure.
 */
class NetResponse(val code: Int, val inputStream: InputStream?, val errorMessage: String? = null) {
    val isSuccess: Boolean
        get() = code in 200..299
}
