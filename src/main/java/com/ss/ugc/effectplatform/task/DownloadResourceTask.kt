/*
 * Downloads one resource by trying each URL prefix in turn with the same URI and writing the first
 * HTTP 200 response body to destFilePath. Failures move on to the next prefix. The result goes, on
 * the main thread, to the listener registered under taskId, and that listener is then removed.
 */
package com.ss.ugc.effectplatform.task

import belvanex.foundation.io.file.FileManager
import belvanex.foundation.logger.Logger

import com.ss.ugc.effectplatform.EffectConfig
import com.ss.ugc.effectplatform.bridge.network.HTTPMethod
import com.ss.ugc.effectplatform.bridge.network.NetRequest
import com.ss.ugc.effectplatform.download.ByteReadFileInputStream
import com.ss.ugc.effectplatform.model.ExceptionResult
import com.ss.ugc.effectplatform.model.UrlModelWithPrefix
import com.ss.ugc.effectplatform.util.FileUtils
import com.ss.ugc.effectplatform.util.joinUrlSeparator

class DownloadResourceTask(
    private val effectConfig: EffectConfig,
    private val downloadedUrl: UrlModelWithPrefix,
    private val destFilePath: String,
    private val taskId: String
) : BaseTask(taskId) {

    override fun execute() {
        var thrown: Exception? = null
        val eachEffectUrl = downloadedUrl.uri
        // A null URI fails at once with code 10015, before any prefix is tried.
        if (eachEffectUrl == null) {
            onFail(ExceptionResult(10015))
            return
        }

        // The first prefix whose download finishes ends the task. Each failed attempt overwrites
        // thrown, so only the last error is reported.
        for (prefix in downloadedUrl.url_prefix) {
            if (isCanceled) {
                return
            }
            val templateUrl: String =
                if (prefix.isBlank()) {
                    eachEffectUrl
                } else {
                    prefix.joinUrlSeparator() + eachEffectUrl
                }
            try {
                Logger.d(TAG, "download $templateUrl start!")
                val request = NetRequest(
                    url = templateUrl,
                    method = HTTPMethod.GET
                )
                val response = effectConfig.effectNetWorker.get()?.fetchFromNetwork(request)
                // A missing worker, a missing response or any status other than 200 counts as a
                // failed attempt, and the loop moves to the next prefix.
                if (response == null || response.statusCode != 200) {
                    Logger.e(TAG, "download $templateUrl failed! errorMsg: ${response?.errorMsg}. retrying")
                    thrown = RuntimeException(response?.errorMsg)
                    continue
                }
                //首先判空或存在
                if (FileManager.exists(destFilePath)) {
                    FileManager.remove(destFilePath)
                }
                // Removing the old file and creating a fresh one means the body is written into an
                // empty file.
                FileManager.touch(destFilePath)

                val inputStream = response.bodyStream
                FileUtils.streamToFile(destFilePath, ByteReadFileInputStream(inputStream))
                onSuccess()
                return
            } catch (e: Exception) {
                Logger.e(TAG, "download $templateUrl failed!", e)
                thrown = e
            }
        }

        // The error stays null only when url_prefix is empty, and that case reports code 10002.
        thrown?.let {
            onFail(ExceptionResult(it))
        } ?: kotlin.run {
            onFail(ExceptionResult(10002))
        }
    }

    /**
     * Cancellation is seen only through the isCanceled check at the top of each loop pass.
     */
    override fun onCancel() {

    }

    private fun onSuccess() {
        runOnMainThread {
            effectConfig.callbackManager
                .getEffectPlatformBaseListener(this.taskId)
                ?.onSuccess(1f)
            effectConfig.callbackManager
                .removeEffectPlatformBaseListener(this.taskId)
        }
    }

    /**
     * The error is sent with progress 0f, while onSuccess reports 1f.
     */
    private fun onFail(e: ExceptionResult) {
        runOnMainThread {
            effectConfig.callbackManager.getEffectPlatformBaseListener(this.taskId)
                ?.onFail(0f, e)
            effectConfig.callbackManager.removeEffectPlatformBaseListener(this.taskId)
        }
    }

    companion object {
        const val TAG = "DownloadResourceTask"
    }
}
