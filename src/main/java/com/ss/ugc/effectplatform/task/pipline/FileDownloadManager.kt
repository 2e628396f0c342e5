/*
 * Merges concurrent downloads that share a `downloadKey`. Only the first task for a key runs, and
 * later tasks only add their listeners to a registry. The running task's listener is wrapped so
 * each callback reaches its own listener first and then every queued listener. Success or failure
 * removes the key, so the next task with that key starts a new download. `classLock` guards the
 * registry, and listeners are always called after the lock is released.
 */
package com.ss.ugc.effectplatform.task.pipline

import belvanex.foundation.collections.SharedMutableMap
import belvanex.foundation.concurrent.lock.Lock
import com.ss.ugc.effectplatform.task.TaskManager

object FileDownloadManager {

    /**
     * Holding a key here means a download for it is in flight. The list holds only the listeners
     * of the duplicate tasks, not the running task's own listener.
     */
    private val downloadListenerRegistry = SharedMutableMap<String, ArrayList<DownloadListener>>()

    private val classLock = Lock()

    /**
     * Runs on the caller's thread. A duplicate key returns at once without waiting for the running
     * download to finish.
     */
    fun syncExec(task: DownloadTask) {
        executeDownloadTask(task)
    }

    fun asyncExec(task: DownloadTask, taskManager: TaskManager) {
        executeDownloadTask(task, taskManager)
    }

    private fun executeDownloadTask(task: DownloadTask, taskManager: TaskManager? = null) {
        var canExec: Boolean
        classLock.acquire()
        try {
            // The original listener is captured before `task.listener` is replaced, so the wrapper
            // calls it rather than calling itself.
            val listener = task.listener
            val downloadKey = task.downloadKey

            // For example, task A with key "k" finds no entry, registers an empty list and runs.
            // Task B with key "k", arriving before A ends, adds its listener and never runs. When
            // A succeeds, A's listener and then B's get `onSuccess`.
            var listeners = downloadListenerRegistry[downloadKey]
            if (listeners == null) {
                listeners = ArrayList()
                downloadListenerRegistry[downloadKey] = listeners
                canExec = true
            } else {
                listeners.add(listener)
                canExec = false
            }

            if (canExec) {
                // the first task for a key notifies every listener queued for the same key
                task.listener = object : DownloadListener {
                    override fun onProgress(progress: Int, contentLength: Long) {
                        listener.onProgress(progress, contentLength)
                        notifyProgress(task.downloadKey, progress, contentLength)
                    }

                    override fun onSuccess() {
                        listener.onSuccess()
                        notifySuccess(task.downloadKey)
                    }

                    override fun onFail(e: Exception) {
                        listener.onFail(e)
                        notifyFailed(task.downloadKey, e)
                    }
                }
            } else {
                return
            }
        } finally {
            classLock.release()
        }

        // The task starts only after the lock is released, so the notify calls made from its
        // callbacks can acquire the lock.
        if (taskManager == null) {
            task.run()
        } else {
            taskManager.commit(task)
        }
    }

    internal fun notifySuccess(downloadKey: String?) {
        var listeners: ArrayList<DownloadListener>?
        classLock.acquire()
        try {
            // Removing the entry under the lock makes each queued listener get exactly one final
            // callback. It also lets the next task with this key start a fresh download.
            listeners = downloadListenerRegistry.remove(downloadKey)
        } finally {
            classLock.release()
        }

        listeners?.forEach {
            it.onSuccess()
        }
    }

    internal fun notifyFailed(downloadKey: String?, e: Exception) {
        var listeners: ArrayList<DownloadListener>?
        classLock.acquire()
        try {
            // As with success, the entry is removed, so a later task for this key retries instead
            // of queueing behind a failed download.
            listeners = downloadListenerRegistry.remove(downloadKey)
        } finally {
            classLock.release()
        }

        listeners?.forEach {
            it.onFail(e)
        }
    }

    internal fun notifyProgress(downloadKey: String?, progress: Int, contentLength: Long) {
        var listeners: List<DownloadListener>?
        classLock.acquire()
        try {
            // The list is copied under the lock so that listeners added during iteration do not
            // disturb it. The entry stays in place because the download is still running.
            listeners = downloadListenerRegistry[downloadKey]?.toMutableList()
        } finally {
            classLock.release()
        }

        listeners?.forEach {
            it.onProgress(progress, contentLength)
        }
    }
}
