/*
 * Downloads a file into a cache directory by trying each URL in turn, optionally unzipping the
 * result, and reports the outcome both to dependent DAG tasks and to the caller's optional
 * lambdas. run wraps the work in an InternalTask and hands it to FileDownloadManager.syncExec.
 * InternalTask builds a fetch-then-write pipeline, with an unzip stage when needUnzip is set, and
 * runs it against urlList until one URL succeeds. It then posts success or failure through
 * runOnMainThread to the listener that run supplied, and that listener forwards the result to the
 * outer task.
 */
package com.ss.ugc.effectplatform.task.dag

import belvanex.foundation.task.IPipeLine

import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.INetworkClient
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.bridge.network.NetResponse
import com.ss.ugc.effectplatform.cache.DiskLruCacheImpl
import com.ss.ugc.effectplatform.task.pipline.DownloadListener
import com.ss.ugc.effectplatform.task.pipline.DownloadTask
import com.ss.ugc.effectplatform.task.pipline.FileDownloadManager
import com.ss.ugc.effectplatform.task.pipline.FileUnzipPipeLine
import com.ss.ugc.effectplatform.task.pipline.FileWriterPipeLine
import com.ss.ugc.effectplatform.task.pipline.NetRequestFetcherPipeLine

class DownloadFileTask(
    val effectNetWorker: INetworkClient,
    var urlList: List<String>,
    var cacheDir: String,
    var filePath: String,
    var needUnzip: Boolean = false,
    var lruCache: DiskLruCacheImpl? = null,
    var md5: String? = null,
    var onSuccess: (() -> Unit)? = null,
    var onProgress: ((progress: Int, total: Long) -> Unit)? = null,
    var onFail: ((e: Exception) -> Unit)? = null
) : DagTask() {

    /**
     * The md5 value serves as the task id, so every instance without an md5 gets the same
     * empty-string id.
     */
    override fun getId(): String {
        return md5 ?: ""
    }

    override fun run() {
        FileDownloadManager.syncExec(
            InternalTask(effectNetWorker, urlList, cacheDir, filePath, needUnzip, lruCache, md5, object : DownloadListener {
                override fun onProgress(progress: Int, contentLength: Long) {
                    onProgress?.invoke(progress, contentLength)
                }

                override fun onSuccess() {
                    // Dependent DAG tasks are notified before the caller's own callback; the
                    // failure path keeps the same order.
                    notifyBehindTasksSuccess()
                    onSuccess?.invoke()
                }

                override fun onFail(e: Exception) {
                    notifyBehindTasksFailed(e)
                    onFail?.invoke(e)
                }
            })
        )
    }

    override fun cancel() {

    }

    /**
     * Holds its own copies of the outer task's settings, so the outer task reaches it only through
     * the listener handed to DownloadTask.
     */
    private class InternalTask(
        private val effectNetWorker: INetworkClient,
        var urlList: List<String>,
        var cacheDir: String,
        var filePath: String,
        var needUnzip: Boolean = false,
        var lruCache: DiskLruCacheImpl?,
        var md5: String? = null,
        listener: DownloadListener
    ): DownloadTask(filePath, listener) {

        override fun getId(): String {
            return md5 ?: ""
        }

        override fun executeDownload(listener: DownloadListener) {
            // Chain: fetch the response, write it to disk, then unzip when required
            val pipeLine : IPipeLine<NetRequest, String> = if (needUnzip) {
                val fetcher: IPipeLine<NetRequest, NetResponse> = NetRequestFetcherPipeLine(effectNetWorker)
                val writer: IPipeLine<NetResponse, String> =
                    FileWriterPipeLine(cacheDir, "$filePath.zip", listener::onProgress, md5)
                val download = object : IPipeLine<NetRequest, String> {
                    override fun doJob(param: NetRequest): String {
                        return writer.doJob(fetcher.doJob(param))
                    }
                }
                val unzip: IPipeLine<String, String> = FileUnzipPipeLine(filePath, lruCache)
                object : IPipeLine<NetRequest, String> {
                    override fun doJob(param: NetRequest): String {
                        return unzip.doJob(download.doJob(param))
                    }
                }
            } else {
                val fetcher: IPipeLine<NetRequest, NetResponse> = NetRequestFetcherPipeLine(effectNetWorker)
                val writer: IPipeLine<NetResponse, String> =
                    FileWriterPipeLine(cacheDir, filePath, listener::onProgress, md5, lruCache)
                object : IPipeLine<NetRequest, String> {
                    override fun doJob(param: NetRequest): String {
                        return writer.doJob(fetcher.doJob(param))
                    }
                }
            }

            var success = false
            var exception : Exception? = null
            // URLs are tried in order and the loop stops at the first attempt whose whole pipeline
            // returns without throwing. With three URLs where the first throws and the second
            // succeeds, the third is never requested; if all fail, only the last exception is
            // kept.
            for (uri in urlList) {
                val netRequest = NetRequest(uri, HTTPMethod.GET, null, null, null, false)
                try {
                    pipeLine.doJob(netRequest)
                    success = true
                    break
                } catch (e: Exception) {
                    exception = e
                }
            }
            if (success) {
                onSuccess()
            } else {
                // An empty urlList never sets exception, so a generic RuntimeException is reported
                // instead.
                onFail(exception ?: RuntimeException("file download failed"))
            }
        }

        /**
         * Both outcomes are posted with runOnMainThread, so the outer task's callbacks and DAG
         * notifications run there rather than on the download thread.
         */
        private fun onSuccess() {
            runOnMainThread {
                listener.onSuccess()
            }
        }

        private fun onFail(e: Exception) {
            runOnMainThread {
                listener.onFail(e)
            }
        }

        override fun cancel() {

        }
    }
}
