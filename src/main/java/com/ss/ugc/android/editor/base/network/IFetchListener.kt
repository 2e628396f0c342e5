package com.ss.ugc.android.editor.base.network

/**
 * The result of a fetch: the data, or why it failed.
 */
interface IFetchListener<T> {
    fun onSuccess(data: T)

    fun onFailure(exception: NetException) {}
}
