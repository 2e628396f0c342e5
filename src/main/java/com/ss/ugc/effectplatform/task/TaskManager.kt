package com.ss.ugc.effectplatform.task

import belvanex.foundation.concurrent.executor.ExecutorService
import belvanex.foundation.task.ITask

/**
 * Runs committed tasks on the executor, each on a worker thread.
 */
class TaskManager(private val executorService: ExecutorService) {

    fun commit(task: ITask) {
        executorService.execute(Runnable { task.run() })
    }

    fun destroy() {
        executorService.shutdown()
    }
}
