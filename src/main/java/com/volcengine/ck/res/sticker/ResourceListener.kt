/*
 * Callbacks for one resource fetch: progress, then success or an error code.
 */
package com.volcengine.ck.res.sticker

interface ResourceListener<T> {

    fun onSuccess(item: T)

    fun onFailed(errorCode: Int, msg: String?)

    fun onProgress(resource: T, progress: Float)
}
