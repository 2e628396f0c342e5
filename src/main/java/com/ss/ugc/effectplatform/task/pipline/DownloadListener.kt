package com.ss.ugc.effectplatform.task.pipline

interface DownloadListener {
    fun onSuccess()

    fun onFail(e: Exception)

    /**
     * [progress] in percent of [contentLength] bytes.
     */
    fun onProgress(progress: Int, contentLength: Long)
}
