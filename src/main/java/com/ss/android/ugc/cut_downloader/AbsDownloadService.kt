/*
 * Provides a bound download service that runs each URL's download once, however many client
 * processes ask for it, and fans every result out to the callbacks those processes registered.
 * Binder calls only check their arguments and then post their work to the main thread, so both
 * maps are only ever changed there. A client must call registerCallback before it can hear
 * anything, because events are routed by calling process id. Each URL in flight gets one Callback,
 * which the subclass's download implementation receives and reports through. A success or a final
 * error removes the URL's entry, so the next request for that URL starts over.
 */
package com.ss.android.ugc.cut_downloader

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log

private const val TAG = "cutui.DownloadService"

abstract class AbsDownloadService : Service() {

    /**
     * Every read and write of pidCallbackMap, runningCallback and each Callback's state happens in
     * runnables posted here.
     */
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Callbacks are grouped by client process, and events go to every callback of a listening
     * process, so two clients in one process each hear the other's downloads.
     */
    private val pidCallbackMap = mutableMapOf<Int, MutableList<IDownloadCallback>>()

    /**
     * Holds one Callback per URL still in flight, so a repeated request for that URL joins the
     * existing download.
     */
    private val runningCallback = mutableMapOf<String, Callback>()

    /**
     * A bind with any other action gets a null binder, so the client receives no interface.
     */
    override fun onBind(intent: Intent): IBinder? = if (SERVICE_INTERFACE == intent.action)
        DownloadServiceBinder() else null

    private inner class DownloadServiceBinder : IDownloadService.Stub() {

        override fun registerCallback(callback: IDownloadCallback?) {
            if (callback == null) {
                throw RemoteException("callback null")
            }

            // The pid is read before posting because getCallingPid only names the caller during
            // the incoming transaction; on the main thread it would give this process's own pid.
            val pid = Binder.getCallingPid()
            val binder = callback.asBinder()
            mainThreadHandler.post {
                val callbackList = pidCallbackMap.getOrPut(pid) { mutableListOf() }
                // Duplicates are detected by the underlying binder rather than by the proxy
                // object.
                if (callbackList.none { it.asBinder() == binder }) {
                    try {
                        // When the client process dies, its callback is removed on the main
                        // thread; the pid's list stays in the map, possibly empty.
                        binder.linkToDeath({
                            mainThreadHandler.post { pidCallbackMap.get(pid)?.remove(callback) }
                        }, 0)
                        // The callback is stored only after linkToDeath succeeds; if the client
                        // has already died, linkToDeath throws and nothing is kept.
                        callbackList.add(callback)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun download(url: String?) {
            if (url == null) {
                throw RemoteException("download url null")
            }

            val pid = Binder.getCallingPid()
            mainThreadHandler.post {
                // Example: process A requests a URL and starts it; process B then requests the
                // same URL, and is only added to A's Callback, so it gets the same progress and
                // result events.
                val prevCallback = runningCallback.get(url)
                if (prevCallback != null) {
                    prevCallback.addListenerPid(pid)
                } else {
                    val newCallback = Callback(url)
                    runningCallback[url] = newCallback
                    newCallback.addListenerPid(pid)

                    Log.i(TAG, "download start : $url")
                    download(url, newCallback)
                }
            }
        }

        override fun cancel(url: String?) {
            if (url == null) {
                throw RemoteException("cancel url null")
            }

            mainThreadHandler.post {
                if (runningCallback.get(url) != null) {
                    Log.i(TAG, "download cancel : $url")
                    // Only URLs with a live Callback are forwarded; the entry stays until the
                    // subclass reports success or error.
                    this@AbsDownloadService.cancel(url)
                }
            }
        }
    }

    /**
     * Collects the listening pids for one URL and relays the subclass's reports to them on the
     * main thread.
     */
    inner class Callback(private val downloadUrl: String) {

        private val pidSet = mutableSetOf<Int>()

        /**
         * Set on success; addListenerPid replays it to late listeners.
         */
        private var result: String? = null

        internal fun addListenerPid(pid: Int) {
            pidSet.add(pid)

            // If the download has already succeeded, a success is posted again, reaching every pid
            // currently in the set.
            result?.let {
                Log.d(TAG, "download success [Cache] : $downloadUrl")
                success(downloadUrl, it)
            }
        }

        internal fun removeListenerPid(pid: Int): Boolean {
            pidSet.remove(pid)

            // Returns true once no process is listening any more.
            return pidSet.isEmpty()
        }

        /**
         * Like error and progress, this is posted and runs on the main thread.
         */
        fun success(url: String, filePath: String) {
            // Reports for any other URL are dropped, so a Callback only speaks for its own
            // download.
            if (url != downloadUrl) {
                return
            }

            mainThreadHandler.post {
            Log.i(TAG, "download success : $url")

            // A pid with no registered callbacks, or none left after deaths, is skipped.
            pidSet.forEach { pid ->
                val callbackList = pidCallbackMap.get(pid) ?: return@forEach
                callbackList.forEach { callback ->
                    try {
                        callback.onSuccess(url, filePath)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }

            // Listeners are cleared and the entry removed, so a later request for this URL creates
            // a fresh Callback and a new download.
            pidSet.clear()
            result = filePath
            runningCallback.remove(downloadUrl)
            }
        }

        fun error(url: String, errorCode: Int) {
            if (url != downloadUrl) {
                return
            }

            mainThreadHandler.post {
                Log.i(TAG, "download error [$errorCode] : $url, pidSet: ${pidSet.size},pidCallbackMap: ${pidCallbackMap.size}")
                pidSet.forEach { pid ->
                     val callbackList = pidCallbackMap.get(pid) ?: return@forEach
                    callbackList.forEach { callback ->
                        try {
                            callback.onError(url, errorCode)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }
                // A network pause keeps the listeners and the running entry, so a repeat request
                // joins this Callback and later reports still reach the same pids; any other code
                // ends the download, as success does, but caches nothing.
                if(errorCode != ERROR_CODE_DOWNLOAD_PAUSE_NETWORK_ERROR) {
                    pidSet.clear()
                    runningCallback.remove(downloadUrl)
                }
            }
        }

        fun progress(url: String, progress: Int) {
            if (url != downloadUrl) {
                return
            }
            // Progress only relays; it never changes the listener set or the running entry.
            mainThreadHandler.post {
                Log.i(TAG, "download progress [$progress] : $url")
                pidSet.forEach { pid ->
                    val callbackList = pidCallbackMap.get(pid) ?: return@forEach
                    callbackList.forEach { callback ->
                        try {
                            callback.onProgress(url, progress)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread with the URL's Callback; the implementation reports through its
     * success, error and progress methods.
     */
    protected abstract fun download(url: String, callback: Callback)

    /**
     * Called on the main thread, and only while the URL has a running Callback.
     */
    protected abstract fun cancel(url: String)

    companion object {
        // Clients must bind with this action; Downloader builds its intent from it.
        const val SERVICE_INTERFACE = "com.ss.android.ugc.cut_downloader.DOWNLOAD"
    }
}
