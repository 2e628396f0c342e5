/*
 * Models a task in a dependency graph. Each task keeps the tasks it waits on (dependTasks) and the
 * tasks waiting on it (behindTasks), both guarded by its own lock. A finishing task calls
 * notifyBehindTasksSuccess or notifyBehindTasksFailed, which hands every waiting task an
 * onDependTaskFinished call. When a task's last dependency clears, it is committed to its
 * TaskManager or run inline, or, if any dependency failed, it passes the failure on without
 * running. Builder wires added tasks between a root and an end task.
 */
package com.ss.ugc.effectplatform.task.dag

import belvanex.foundation.concurrent.isMainThread
import belvanex.foundation.concurrent.lock.Lock
import belvanex.foundation.task.ITask
import belvanex.foundation.utils.Transmitter
import com.ss.ugc.effectplatform.task.TaskManager

abstract class DagTask : ITask {

    protected val lock = Lock()

    private val behindTasks = hashSetOf<DagTask>()

    private val dependTasks = hashSetOf<DagTask>()

    private var isDependTaskFailed = false

    private var exception: Exception? = null

    open var taskManager: TaskManager? = null

    open fun notifyBehindTasksSuccess() = notifyBehindTasksFinished()
    open fun notifyBehindTasksFailed(e: Exception) = notifyBehindTasksFinished(e)


    protected fun runOnMainThread(block: () -> Unit) {
        if (isMainThread()) {
            block()
        } else {
            Transmitter.transmitToMainThread(Runnable { block() })
        }
    }

    /**
     * Records the edge in both directions. Each instance's lock is taken separately, never two at
     * once. Self-edges are ignored.
     */
    internal fun dependOn(task: DagTask) {
        if (task === this) return
        lock.acquire()
        try {
            dependTasks.add(task)
        } finally {
            lock.release()
        }
        task.behind(this)
    }

    internal fun removeDependence(task: DagTask) {
        if (task === this) return
        lock.acquire()
        try {
            dependTasks.remove(task)
        } finally {
            lock.release()
        }
        task.removeBehind(this)
    }

    private fun behind(task: DagTask) {
        if (task === this) return
        lock.acquire()
        try {
            behindTasks.add(task)
        } finally {
            lock.release()
        }
    }

    private fun removeBehind(task: DagTask) {
        if (task === this) return
        lock.acquire()
        try {
            behindTasks.remove(task)
        } finally {
            lock.release()
        }
    }

    /**
     * Example: C waits on A and B. A succeeds and leaves {B}. B then fails, which empties the set,
     * so C skips running and forwards B's exception. When several dependencies fail, the last
     * one's exception is kept.
     */
    private fun onDependTaskFinished(dependTask: DagTask, e: Exception? = null) {
        var allFinished = false
        lock.acquire()
        try {
            // already finished: going on here could run this task twice
            if (dependTasks.isEmpty()) return
            dependTasks.remove(dependTask)
            if (null != e) {
                isDependTaskFailed = true
                exception = e
            }
            allFinished = dependTasks.isEmpty()
        } finally {
            lock.release()
        }

        if (allFinished) {
            if (isDependTaskFailed) notifyBehindTasksFailed(exception
                    ?: RuntimeException("unknown error"))
            else taskManager?.apply { commit(this@DagTask) } ?: run()
        }
    }

    private fun notifyBehindTasksFinished(e: Exception? = null) {
        var copied: MutableSet<DagTask> = hashSetOf()
        lock.acquire()
        try {
            if (behindTasks.isEmpty()) return
            // The set is copied so the callbacks, which lock the waiting tasks and may run them,
            // execute outside this lock.
            copied = behindTasks.toMutableSet()
        } finally {
            lock.release()
        }

        for (task in copied) {
            task.onDependTaskFinished(this, e)
        }
    }

    class Builder(val taskManager: TaskManager) {
        private var endTask: DefaultEndDagTask = DefaultEndDagTask(taskManager)

        private var rootTask: DefaultRootDagTask = DefaultRootDagTask(taskManager)

        private var cacheTask: DagTask = rootTask

        fun build(): DagTask {
            return rootTask
        }

        /**
         * The new task waits on root and end waits on it. cacheTask remembers it for a following
         * dependOn.
         */
        fun add(task: DagTask): Builder {
            task.taskManager = taskManager
            task.dependOn(rootTask)
            endTask.dependOn(task)
            cacheTask = task
            return this
        }

        /**
         * Example: add(A).add(B).dependOn(A) leaves root→A→B→end. B stops waiting on root, and end
         * no longer waits on A directly.
         */
        fun dependOn(task: DagTask): Builder {
            cacheTask.dependOn(task)
            endTask.removeDependence(task)
            cacheTask.removeDependence(rootTask)
            return this
        }

        fun onSuccess(onSuccess: () -> Unit): Builder {
            endTask.customOnSuccess = onSuccess
            return this
        }

        fun onFail(onFail: (Exception) -> Unit): Builder {
            endTask.customOnFail = onFail
            return this
        }
    }
}
