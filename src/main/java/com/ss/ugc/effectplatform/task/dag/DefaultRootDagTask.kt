package com.ss.ugc.effectplatform.task.dag

import com.ss.ugc.effectplatform.task.TaskManager

/**
 * Start node of a Builder graph: running it only releases the tasks that wait on it.
 */
internal open class DefaultRootDagTask(taskManager: TaskManager) : DagTask() {

    init {
        this.taskManager = taskManager
    }

    override fun run() {
        notifyBehindTasksSuccess()
    }

    override fun getId(): String = ""

    override fun cancel() {
    }
}
