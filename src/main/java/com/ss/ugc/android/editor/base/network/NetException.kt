package com.ss.ugc.android.editor.base.network

/**
 * A failed request: the server's (or HTTP) code, when there was one.
 */
class NetException(val code: Int?, message: String?) : Exception(message)
