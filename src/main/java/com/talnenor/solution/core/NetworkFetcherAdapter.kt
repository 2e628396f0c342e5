/*
 * Adapts the download service to NetworkFileFetcher. fetch stores the caller's callback by url and
 * posts the download to the main thread. One service callback then routes each url's results to
 * the callback stored for it. Success, error and cancel remove the entry, so each fetch gets one
 * final result, and fetching the same url again replaces the earlier callback.
 */
package com.talnenor.solution.core

import android.os.Handler
import android.os.Looper
import com.bytedance.ies.cutsame.resourcefetcher.NetworkFileFetcher
import com.ss.android.ugc.cut_downloader.Downloader
import com.ss.android.ugc.cut_downloader.IDownloadCallback

/**
 * Template files fetched through the download service: each url's callback gets that url's
 * results, then is dropped. The downloader lives on the main thread, so requests are posted there.
 */
class NetworkFetcherAdapter(private val downloader: Downloader) : NetworkFileFetcher {

    private val callbacks = HashMap<String, NetworkFileFetcher.Callback>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        downloader.setCallback(object : IDownloadCallback.Stub() {
            override fun onSuccess(url: String, path: String) {
                synchronized(callbacks) { callbacks.remove(url) }?.onSuccess(path)
            }

            override fun onError(url: String, errorCode: Int) {
                synchronized(callbacks) { callbacks.remove(url) }?.onError(errorCode)
            }

            override fun onCancel(url: String) {
                // A cancel reaches the caller as an error with the download-cancel code.
                synchronized(callbacks) { callbacks.remove(url) }
                    ?.onError(com.ss.android.ugc.cut_downloader.ERROR_CODE_DOWNLOAD_CANCEL)
            }

            override fun onProgress(url: String, progress: Int) {
                synchronized(callbacks) { callbacks[url] }?.onProgress(progress)
            }
        })
    }

    override fun fetch(url: String, callback: NetworkFileFetcher.Callback) {
        // The callback is registered before the download is posted, so an early result finds it.
        synchronized(callbacks) { callbacks[url] = callback }
        mainHandler.post { downloader.download(url) }
    }

    fun cancel(url: String) {
        downloader.cancel(url)
    }
}
