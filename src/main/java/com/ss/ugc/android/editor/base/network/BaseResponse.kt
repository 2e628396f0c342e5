package com.ss.ugc.android.editor.base.network

/**
 * A server answer: code 0 on success, the message, and the data.
 */
open class BaseResponse<T> {
    var code: Int = -1
    var message: String? = null
    var data: T? = null

    val isSuccess: Boolean
        get() = code == 0
}
