/*
 * Downloads URLs through the system DownloadManager and reports the results to each caller's
 * callback. download() first checks the network and storage. If a file named after the URL's MD5
 * already exists, it returns that file. Otherwise it enqueues a request that writes to a temporary
 * ".download" name and records a DownloadInfo in pendingDownloadInfo. A ContentObserver registered
 * in onCreate re-queries every pending entry whenever the downloads provider changes, turns status
 * changes into progress, error or success callbacks, and renames finished files to their final
 * path. onCreate must run before download(), because both system managers are assigned there.
 */
package com.ss.android.ugc.cut_downloader_simple

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder

import com.ss.android.ugc.cut_downloader.AbsDownloadService
import com.ss.android.ugc.cut_log.LogUtil

import java.io.File

class AndroidDownloadService : AbsDownloadService() {

    private lateinit var downloadManager: DownloadManager
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Downloads still being watched. Entries are added by download() and removed on failure,
     * success or cancel(), and the observer walks this list on every change.
     */
    private val pendingDownloadInfo = mutableListOf<DownloadInfo>()
    /**
     * Synthetic progress percentage per URL. It is reset by download(), cancel(), pause and
     * failure, so a restarted download counts up from zero again.
     */
    private val progressMap = mutableMapOf<String, Int>()

    /**
     * The observer is built with Handler(), so onChange runs on the looper of the thread that
     * constructed the service.
     */
    private val contentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            val iterator = pendingDownloadInfo.iterator()
            while (iterator.hasNext()) {
                val info = iterator.next()
                // Each entry is looked up by its own DownloadManager id. An empty cursor skips the
                // entry without touching it.
                val query = DownloadManager.Query().setFilterById(info.downloadId)
                var cursor: Cursor? = null
                try {
                    cursor = downloadManager.query(query)
                    if (null != cursor && cursor.moveToFirst()) {
                        // The previous status is kept so the new value can be compared against it
                        // below.
                        val downloadStatus = info.downloadStatus
                        info.downloadStatus =
                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        LogUtil.d(TAG, "downloadStatus : info.downloadStatus=" + info.downloadStatus)
                        // Running downloads always report progress; other states only on change
                        if (info.downloadStatus == DownloadManager.STATUS_RUNNING
                            || downloadStatus != info.downloadStatus
                        ) {
                            when (info.downloadStatus) {
                                // A pause is reported as error 40004, but the entry stays in the
                                // list, so a later resume or failure is still observed.
                                DownloadManager.STATUS_PAUSED -> {
                                    LogUtil.d(
                                        TAG,
                                        "pause unknown: id=" + info.downloadId + ", url=" + info.url
                                    )
                                    progressMap.remove(info.url)
                                    info.callback.error(
                                        info.url,
                                        40004
                                    )
                                }
                                DownloadManager.STATUS_PENDING -> LogUtil.i(
                                    TAG,
                                    "pending : id=" + info.downloadId + ", url=" + info.url
                                )
                                DownloadManager.STATUS_RUNNING -> {
                                    val downBytes =
                                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                    val totalBytes =
                                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                    // Progress does not come from bytes: each running notification
                                    // adds 15, capped at 90. For example 0→15→30→…→90, then
                                    // 90+15=105>90 keeps it at 90. Only a successful completion
                                    // implies 100.
                                    var progress = progressMap[info.url] ?: 0
                                    progress += 15
                                    if (progress <= 90) {
                                        progress = (progressMap[info.url] ?: 0) + 15
                                    } else {
                                        progress = 90
                                    }
                                    progressMap[info.url] = progress
                                    LogUtil.d(TAG, "running : progress=$progress")
                                    info.callback.progress(info.url, progress)

                                    // Byte counts are only logged. The total can be unknown (not
                                    // positive) before the server reports a size.
                                    if (totalBytes > 0) {
                                        LogUtil.d(
                                            TAG,
                                            "running : progress=" + downBytes + "/" + totalBytes
                                                    + "}, id=" + info.downloadId + ", url=" + info.url
                                        )
                                    } else {
                                        LogUtil.d(
                                            TAG,
                                            "running : id=" + info.downloadId + ", url=" + info.url
                                        )
                                    }
                                }
                                DownloadManager.STATUS_FAILED -> {
                                    LogUtil.d(
                                        TAG, "failed : error=" + cursor.getInt(
                                            cursor.getColumnIndex(
                                                DownloadManager.COLUMN_REASON
                                            )
                                        )
                                                + ", id=" + info.downloadId + ", url=" + info.url
                                    )
                                    progressMap.remove(info.url)
                                    info.callback.error(
                                        info.url,
                                        40006
                                    )
                                    // Failed entries leave the list after error 40006, so they
                                    // receive no further callbacks.
                                    iterator.remove()
                                }
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    LogUtil.d(
                                        TAG,
                                        "success : id=" + info.downloadId + ", url=" + info.url
                                    )
                                    LogUtil.d(
                                        TAG,
                                        "success : info.filePathDownloading=" + info.filePathDownloading + ", info.filePath=" + info.filePath
                                    )
                                    val fileDownloading = File(info.filePathDownloading)
                                    // The finished file must move from the ".download" name to the
                                    // MD5 name, because download() treats only the final name as a
                                    // cache hit.
                                    if (fileDownloading.renameTo(File(info.filePath))) {
                                        info.callback.success(info.url, info.filePath)
                                    } else {
                                        info.callback.error(
                                            info.url,
                                            40005
                                        )
                                        LogUtil.e(
                                            TAG,
                                            "rename failed : " + info.filePathDownloading + " to " + info.filePath
                                        )
                                    }
                                    // The entry is dropped whether or not the rename succeeded.
                                    iterator.remove()
                                }
                                else -> {
                                    cancel(info.url)
                                    LogUtil.d(
                                        TAG, "unknown : status=" + info.downloadStatus
                                                + ", id=" + info.downloadId + ", url=" + info.url
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // The catch sits inside the loop, so an exception on one entry is logged and
                    // the remaining entries are still checked.
                    LogUtil.e(TAG, "exception is " + e.message)
                } finally {
                    // Each entry's cursor is closed before moving to the next.
                    cursor?.close()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // With descendants enabled, a change to any single download row under this URI triggers
        // onChange.
        contentResolver.registerContentObserver(
            Uri.parse("content://downloads/my_downloads"),
            true,
            contentObserver
        )
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // These mobile-size limits are read only for logging.
        val maxBytesOverMobile = DownloadManager.getMaxBytesOverMobile(this)
        val recommendedMaxBytesOverMobile =
            DownloadManager.getRecommendedMaxBytesOverMobile(this)
        LogUtil.d(
            TAG,
            "onCreate maxBytesOverMobile=$maxBytesOverMobile  recommendedMaxBytesOverMobile=$recommendedMaxBytesOverMobile"
        )
    }

    override fun onBind(intent: Intent): IBinder? {
        LogUtil.d(TAG, "onBind")
        return super.onBind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogUtil.d(TAG, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i(TAG, "onDestroy")
        // Unregistering stops the provider from calling back into a destroyed service.
        contentResolver.unregisterContentObserver(contentObserver)
    }

    /**
     * The context is used only as a null check; the answer comes from the connectivityManager
     * assigned in onCreate.
     */
    private fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                return networkInfo.isAvailable
            }
        }
        return false
    }

    override fun download(url: String, callback: AbsDownloadService.Callback) {
        val isNetworkConnected = isNetworkConnected(this)
        LogUtil.d(TAG, "networkConnected is $isNetworkConnected")
        if (!isNetworkConnected) {
            // With no network, any earlier entry for this URL is cancelled (error 40007) before
            // the caller gets 40003.
            cancel(url)
            callback.error(url, 40003)
            return
        }

        // The app-specific external directory is preferred; the public Downloads directory is the
        // fallback when it is unavailable.
        val externalFilesDir: File? = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val file: File? = if (externalFilesDir != null) {
            externalFilesDir.mkdirs()
            externalFilesDir
        } else {
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )?.apply { mkdir() }
        }
        if (file == null) {
            LogUtil.e(TAG, "download: storage dir null")
            callback.error(url, 40001)
            return
        }

        // The file name is the URL's MD5 hex, so the same URL always maps to the same cached file.
        val fileName = stringToMD5(url)
        val filePath = file.toString() + "/" + fileName
        if (File(filePath).exists()) {
            LogUtil.d(TAG, "hit cache : fileName=$fileName, url=$url")
            callback.success(url, filePath)
            return
        }

        val fileNameDownloading = fileName + DOWNLOAD_POSTFIX
        val fileDownloading = File(file.toString() + "/" + fileNameDownloading)
        LogUtil.d(TAG, "fileNameDownloading= " + fileDownloading.absolutePath)
        // A partial file left by an earlier attempt is deleted so the new download starts under
        // the same temporary name.
        if (fileDownloading.exists()) {
            LogUtil.d(TAG, "filePathDownloading is exit")
            fileDownloading.delete()
        }

        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)

        try {
            // The destination must match the directory chosen above, because the observer later
            // renames filePath + DOWNLOAD_POSTFIX, which is this same location.
            if (externalFilesDir != null)
                request.setDestinationInExternalFilesDir(
                    this,
                    Environment.DIRECTORY_DOWNLOADS,
                    fileNameDownloading
                )
            else
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    fileNameDownloading
                )
        } catch (e: Exception) {
            LogUtil.e(TAG, "download: setDestination fail " + e.message)
            // A destination that DownloadManager rejects is reported as 40002, and nothing is
            // enqueued.
            callback.error(url, 40002)
            return
        }
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
        )// 设置可用的网络类型
        request.setAllowedOverRoaming(true)
        request.setAllowedOverMetered(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)//notification bar: gone

        // enqueue returns the id that the observer uses to query this download's status.
        val downloadId = downloadManager.enqueue(request)
        LogUtil.d(
            TAG,
            "enqueue : id=" + downloadId + ", fileName=" + fileName + ", url=" + url
        )
        downloadManager.getUriForDownloadedFile(downloadId)

        val iterator: MutableIterator<DownloadInfo> = pendingDownloadInfo.iterator()

        // Clearing the progress makes the synthetic progress for this URL start again from 15.
        progressMap.remove(url)

        // Any stale entry with the same id is removed, so an id is tracked at most once.
        while (iterator.hasNext()) {
            if (downloadId == iterator.next().downloadId) {
                LogUtil.d(TAG, "pendingDownloadInfo remove id=$downloadId")
                iterator.remove()
            }
        }

        // The initial status is PENDING, so a first observed PENDING is not treated as a change,
        // while RUNNING reports progress right away.
        pendingDownloadInfo.add(
            DownloadInfo(
                url,
                filePath,
                filePath + DOWNLOAD_POSTFIX,
                downloadId,
                callback,
                DownloadManager.STATUS_PENDING
            )
        )
    }

    /**
     * Every entry with this URL gets error 40007, is removed from DownloadManager and is dropped
     * from the list. Progress is cleared even when no entry matches.
     */
    override fun cancel(url: String) {
        progressMap.remove(url)
        val iterator = pendingDownloadInfo.iterator()
        while (iterator.hasNext()) {
            val downloadInfo = iterator.next()
            if (url == downloadInfo.url) {
                LogUtil.d(
                    TAG,
                    "cancel : id=" + downloadInfo.downloadId + ", url=" + url
                )
                downloadInfo.callback.error(
                    downloadInfo.url,
                    40007
                )
                downloadManager.remove(downloadInfo.downloadId)
                iterator.remove()
            }
        }
    }
}
