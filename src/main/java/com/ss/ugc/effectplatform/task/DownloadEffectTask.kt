/*
 * Downloads one effect's zip, unzips it into the effect's folder and reports start, progress,
 * success or failure to the listener stored under the task flag. Each report is posted to the main
 * thread. execute fills in missing paths and skips the download when an intact unzipped copy
 * already exists. Otherwise it tries the urls in order until one succeeds, and the listener gets
 * the last error when all fail. Success and failure both end by removing the listener.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.cache.DiskLruCacheImpl
import com.ss.ugc.effectplatform.download.ByteReadFileInputStream
import com.ss.ugc.effectplatform.download.DownloadListener
import com.ss.ugc.effectplatform.download.EffectWriteDisk
import com.ss.ugc.effectplatform.exception.NetException
import com.ss.ugc.effectplatform.exception.UnzipException
import com.ss.ugc.effectplatform.listener.IFetchEffectListener
import com.ss.ugc.effectplatform.model.DownloadEffectExtra
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.util.EffectUtils
import com.ss.ugc.effectplatform.util.FileUtils
import com.ss.ugc.effectplatform.util.checkEffectChildrenFile

/**
 * Downloads one [Effect] of a list: its zip from the first of its urls that works, unzipped to
 * its unzipPath. Reports to the [IFetchEffectListener] stored under [taskFlag].
 */
internal class DownloadEffectTask(
    private val effect: Effect,
    private val effectConfig: EffectConfig,
    private val taskFlag: String,
    private val extra: DownloadEffectExtra?
) : BaseTask(taskFlag, effectConfig.callbackManager) {

    override fun execute() {
        // Paths are set only when unzipPath is blank, so paths set beforehand are kept.
        if (effect.unzipPath.isBlank()) {
            EffectUtils.setEffectPath(effectConfig.effectDir, listOf(effect))
        }
        val listener = effectConfig.callbackManager.getEffectPlatformBaseListener(taskFlag) as? IFetchEffectListener
        // An existing folder counts as downloaded when every file listed in its children tag is
        // still there.
        if (FileManager.exists(effect.unzipPath) && checkEffectChildrenFile(effect.unzipPath)) {
            onSuccess()
            return
        }
        runOnMainThread { listener?.onStart(effect) }
        // Holds a no-url error, so an empty url_list still ends in onFail with an exception.
        var failure: Exception = IllegalArgumentException("effect ${effect.id} has no url")
        val client = effectConfig.effectNetWorker.get()
        for (url in effect.file_url.url_list) {
            // Cancelling between attempts stops with no report, since cancel has already removed
            // the listener.
            if (isCanceled) return
            try {
                val response = client?.fetchFromNetwork(NetRequest(url, HTTPMethod.GET))
                    ?: throw NetException(3, "networker is null!")
                if (response.statusCode != 200) throw NetException(response.statusCode, response.errorMsg)
                val progress = object : DownloadListener {
                    override fun onSuccess() {}
                    override fun onFail(e: Exception) {}
                    override fun onProgress(progress: Int, contentLength: Long) {
                        runOnMainThread { listener?.onProgress(effect, progress, contentLength) }
                    }
                }
                val body = ByteReadFileInputStream(response.bodyStream)
                // The body stream is closed whether the write succeeds or throws. A null path from
                // the writer becomes an IOException, and the next url is tried.
                val zipPath = try {
                    EffectWriteDisk(effect).execWrite(body, response.contentLength, progress)
                } finally {
                    FileManager.closeQuietly(body)
                } ?: throw java.io.IOException("can't write ${effect.zipPath}")
                if (!FileUtils.unzip(zipPath, effect.unzipPath)) throw UnzipException("unzip $zipPath failed!")
                // Only the zip is deleted; the unzipped folder is recorded in the disk LRU cache
                // under its folder name.
                FileUtils.delete(zipPath)
                (effectConfig.cache.get() as? DiskLruCacheImpl)?.let { cache ->
                    FileManager.fileName(effect.unzipPath)?.let { cache.addEntryToCache(it) }
                }
                onSuccess()
                return
            } catch (e: Exception) {
                // A failure on this url, whether from the network, the write or the unzip, is
                // logged and kept, and the loop moves on to the next url.
                Logger.e(TAG, "download ${effect.id} from $url failed", e)
                failure = e
            }
        }
        runOnMainThread {
            listener?.onFail(effect, ExceptionResult(failure))
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    /**
     * Sets isDownloaded at once, but the listener is looked up again later on the main thread, so
     * one removed in between is not called.
     */
    private fun onSuccess() {
        effect.isDownloaded = true
        runOnMainThread {
            effectConfig.callbackManager.getEffectPlatformBaseListener(taskFlag)?.onSuccess(effect)
            effectConfig.callbackManager.removeEffectPlatformBaseListener(taskFlag)
        }
    }

    companion object {
        private const val TAG = "DownloadEffectTask"
    }
}
