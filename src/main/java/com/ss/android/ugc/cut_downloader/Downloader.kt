/*
 * Gives one process a client for the download service: URLs are queued, a binding is started on
 * first need, and the queue is flushed once the service interface arrives. A LiveData holding the
 * interface connects the two ends: a non-null value registers innerCallback and sends pending
 * URLs, and a null value unbinds and fails everything outstanding. Results are kept per URL, so a
 * repeated download call is answered from the cache. The caller's callback receives forwarded
 * service events as well as errors generated here.
 */
package com.ss.android.ugc.cut_downloader

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "cutui.DownloadProxy"

class Downloader(private val context: Context, private val serviceName: ComponentName? = null) {

    /**
     * URLs waiting for a connected service; each URL appears once, however often it was requested.
     */
    private val pendingSet = mutableSetOf<String>()
    /**
     * Per-URL state from the moment a URL is sent to the service; finished entries stay as a
     * cache. It is shared between the public methods and innerCallback, whose calls need not
     * arrive on the main thread.
     */
    private val runningMap: MutableMap<String, DownloadResult> = ConcurrentHashMap()

    /**
     * Non-null from the start of binding, before the service connects, so later download calls do
     * not bind a second time.
     */
    private var remoteConnection: DownloadServiceConnection? = null

    private var callback: IDownloadCallback? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Registered with the service; because the service sends each event to every callback of this
     * process, it can receive URLs missing from runningMap, which are still forwarded.
     */
    private val innerCallback = object : IDownloadCallback.Stub() {

        override fun onSuccess(url: String?, path: String?) {
            if (url == null || path == null) {
                return
            }
            Log.d(TAG, "download success : $url")

            runningMap.get(url)?.filePath = path
            callback?.onSuccess(url, path)
        }

        override fun onError(url: String?, errorCode: Int) {
            // Zero is skipped because DownloadResult reads errorCode 0 as no result yet.
            if (url == null || errorCode == 0) {
                return
            }
            Log.d(TAG, "download error [$errorCode] : $url")

            runningMap.get(url)?.let {
                it.errorCode = errorCode
            }
            callback?.onError(url, errorCode)
            // A network pause leaves the entry with its code set, so hasDone is true: a later
            // download(url) replays error 40004 from the cache, and only downloadForce requests
            // the URL again.
            if (errorCode != ERROR_CODE_DOWNLOAD_PAUSE_NETWORK_ERROR) {
                runningMap.remove(url)
            }
        }

        override fun onCancel(url: String?) {
            if (url == null) {
                return
            }
            Log.d(TAG, "download cancel : $url")
            // The entry is removed, so the next download call for this URL goes to the service
            // again.
            runningMap.remove(url)
            callback?.onCancel(url)
        }

        override fun onProgress(url: String?, progress: Int) {
            if (url == null) {
                return
            }
            Log.d(TAG, "download onProgress : $url, $progress")
            callback?.onProgress(url,progress);
        }
    }

    fun setCallback(callback: IDownloadCallback?) {
        this.callback = callback
    }

    fun download(url: String) {
        val downloadResult = runningMap.get(url)
        if (downloadResult != null) {
            // A URL that is running but not finished needs nothing here; its events will arrive
            // through innerCallback.
            if (downloadResult.hasDone()) {
                // Cached results are posted, so the callback always fires after download returns,
                // never inside it.
                mainHandler.post {
                    downloadResult.filePath?.let {
                        Log.d(TAG, "download success [Cache] : $url")
                        callback?.onSuccess(url, it)
                    } ?: kotlin.run {
                        Log.d(TAG, "download error [${downloadResult.errorCode}] [Cache] : $url")
                        callback?.onError(url, downloadResult.errorCode)
                    }
                }
            }
        } else {
            pendingSet.add(url)

            Log.d(TAG, "download pending : $url")
            triggerFlushPending()
        }
    }

    fun cancel(url: String) {
        mainHandler.post {
            // Forwarded only while the service interface is present; otherwise the cancel does
            // nothing.
            remoteConnection?.serviceLiveData?.value?.cancel(url)
        }
    }

    fun downloadForce(url: String) {
        Log.d(TAG, "clear cache : $url")
        // Dropping the cached result makes download treat the URL as new.
        runningMap.remove(url)
        download(url)
    }

    private fun triggerFlushPending() {
        // If binding has started but the service has not yet connected, URLs stay pending until
        // the observer flushes them.
        remoteConnection?.let {
            val remoteService = it.serviceLiveData.value
            if (remoteService != null) {
                flushPending(remoteService)
            }
        } ?: kotlin.run {
            Log.i(TAG, "start bind Download Service")

            val connection = createRemoteConnection()
            if (connection != null) {
                this.remoteConnection = connection

                // observeForever must be called on the main thread, so the first download or setup
                // call must run there.
                connection.serviceLiveData.observeForever {
                    if (it != null) {
                        Log.i(TAG, "Service Interface Get")
                        it.registerCallback(innerCallback)

                        flushPending(it)
                    } else {
                        Log.i(TAG, "Service Interface Lost")
                        // After release, remoteConnection is already null, so this check stops a
                        // second unbind; only a loss of the current connection unbinds here.
                        if (this.remoteConnection === connection) {
                            context.unbindService(connection)
                        }
                        // Running URLs fail with -10 and pending ones with -11.
                        tearDownAll()

                        this.remoteConnection = null
                    }
                }
            } else {
                Log.e(TAG, "start bind Download Service FAILED !!")
                // Pending URLs fail with -11; remoteConnection stays null, so the next download
                // call tries to bind again.
                tearDownPending()
            }
        }
    }

    private fun flushPending(service: IDownloadService) {
        pendingSet.forEach {
            // The entry exists before the request goes out, so events arriving for it are
            // recorded.
            runningMap[it] = DownloadResult()

            Log.d(TAG, "download running : $it");
            service.download(it)
        }

        pendingSet.clear()
    }

    private fun tearDownPending() {
        pendingSet.forEach {
            Log.d(TAG, "download tearDown : $it")
            callback?.onError(it, -11)
        }

        pendingSet.clear()
    }

    private fun tearDownAll() {
        runningMap.forEach {
            Log.d(TAG, "download tearDown : ${it.key}")
            callback?.onError(it.key, -10)
        }

        runningMap.clear()

        pendingSet.forEach {
            Log.d(TAG, "download tearDown : $it")
            callback?.onError(it, -11)
        }

        pendingSet.clear()
    }

    fun setup() {
        // Starts binding early without any pending URLs.
        triggerFlushPending()
    }

    fun release() {
        // The callback is cleared first, so the teardown that follows in the observer reaches no
        // one but still empties both collections.
        callback = null
        remoteConnection?.let {
            Log.i(TAG, "start * unbind * Download Service")
            context.unbindService(it)
            // remoteConnection is cleared before the LiveData is set to null, so the observer's
            // identity check fails and it does not unbind again.
            remoteConnection = null
            it.serviceLiveData.value = null
        }
        remoteConnection = null
    }

    private fun createRemoteConnection(): DownloadServiceConnection? {
        val serviceIntent =
            Intent(AbsDownloadService.SERVICE_INTERFACE)
                .apply {
                    serviceName?.let {
                        component = it
                    }

                    // Resolution is limited to this app's own package.
                    setPackage(context.packageName)
                }
        val resInfoList = context.packageManager.queryIntentServices(serviceIntent, 0)
        if (resInfoList.size > 0) {
            val info = resInfoList[0]
            // The first matching service is used, and the intent is made explicit for binding.
            serviceIntent.component = ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
            Log.d(TAG, "createRemoteConnection : ${serviceIntent.component}")
            return DownloadServiceConnection(MutableLiveData()).apply {
                if (!context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) {
                    // This return leaves createRemoteConnection itself, since apply is inline.
                    return null
                }
            }
        }
        return null
    }

    private class DownloadResult {
        var errorCode: Int = 0
        var filePath: String? = null

        /**
         * Finished means a path was delivered or a nonzero error code was recorded.
         */
        fun hasDone() = filePath != null || errorCode != 0
    }

    private class DownloadServiceConnection(
        val serviceLiveData: MutableLiveData<IDownloadService?>
    ) : ServiceConnection {
        override fun onBindingDied(name: ComponentName?) {
            Log.i(TAG, "onBindingDied $name")
        }

        override fun onNullBinding(name: ComponentName?) {
            Log.i(TAG, "onNullBinding $name")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i(TAG, "onServiceDisconnected")
            // The null value makes the observer unbind and fail all outstanding URLs.
            serviceLiveData.value = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service == null) {
                return
            }

            // onServiceConnected runs on the main thread, so setting the value directly is
            // allowed.
            serviceLiveData.value = IDownloadService.Stub.asInterface(service)
            service.linkToDeath({
                Log.w(TAG, "service Death !!")
                // The death notice arrives off the main thread, so it is posted before the value
                // is set; the null check prevents a second teardown if onServiceDisconnected
                // already cleared it.
                Handler(Looper.getMainLooper()).post {
                    if (serviceLiveData.value != null) {
                        serviceLiveData.value = null
                    }
                }
            }, 0)
        }
    }
}
