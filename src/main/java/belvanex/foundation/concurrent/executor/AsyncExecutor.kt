package belvanex.foundation.concurrent.executor

import belvanex.foundation.concurrent.scheduler.Scheduler
import belvanex.foundation.concurrent.scheduler.ioScheduler

/**
 * AsyncExecutor simply execute runnable in a worker thread, worker threads might be re-used.
 * */
class AsyncExecutor : ExecutorService {

    companion object {
        const val TAG = "AsyncExecutor"
    }

    /**
     * Each AsyncExecutor gets its own executor from the shared ioScheduler.
     */
    private val ioExecutor: Scheduler.Executor = ioScheduler.newExecutor()

    override fun execute(runnable: Runnable) {
        ioExecutor.submit(task = { runnable.run() })
    }

    override fun shutdown() {
        // This cancels only this instance's executor; the shared ioScheduler is not touched here.
        ioExecutor.cancel()
    }
}
