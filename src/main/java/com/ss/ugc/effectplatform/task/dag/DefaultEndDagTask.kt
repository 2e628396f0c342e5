/*
 * The terminal task of a Builder graph, which reports to the builder's callbacks instead of
 * notifying further tasks.
 */
package com.ss.ugc.effectplatform.task.dag

import com.ss.ugc.effectplatform.task.TaskManager

internal class DefaultEndDagTask(taskManager: TaskManager) : DefaultRootDagTask(taskManager) {

    var customOnSuccess: (() -> Unit)? = null
    var customOnFail: ((Exception) -> Unit)? = null

    /**
     * The synchronized check-and-set lets customOnFail run at most once per instance.
     */
    @Volatile
    private var isFailed = false

    /**
     * Success has no such guard.
     */
    override fun notifyBehindTasksSuccess() {
        customOnSuccess?.invoke()
    }

    override fun notifyBehindTasksFailed(e: Exception) {
        // avoid to run this method repeatedly.
        synchronized(this) {
            if (isFailed) return
            isFailed = true
        }

        customOnFail?.invoke(e)
    }
}
