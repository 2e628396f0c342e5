/*
 * Base for download jobs that are keyed by `downloadKey` and report through a `DownloadListener`.
 * `run` just hands the current listener to the subclass.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.task.ITask
import belvanex.foundation.utils.Transmitter

/**
 * `listener` is mutable so that `FileDownloadManager` can replace it with a wrapper before the
 * task runs.
 */
abstract class DownloadTask(
        val downloadKey: String,
        var listener: DownloadListener
) : ITask {

    override fun run() {
        executeDownload(listener)
    }

    protected abstract fun executeDownload(listener: DownloadListener)

    /**
     * Posts `block` to the main thread through `Transmitter`.
     */
    protected fun runOnMainThread(block: () -> Unit) {
        Transmitter.transmitToMainThread(java.lang.Runnable { block() })
    }
}
