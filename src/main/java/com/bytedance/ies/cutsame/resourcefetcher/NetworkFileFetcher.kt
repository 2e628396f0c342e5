package com.bytedance.ies.cutsame.resourcefetcher

/**
 * Fetches a template file from the network into a local file.
 */
interface NetworkFileFetcher {

    interface Callback {
        fun onProgress(progress: Int)

        fun onSuccess(path: String)

        fun onError(errorCode: Int)
    }

    fun fetch(url: String, callback: Callback)
}
