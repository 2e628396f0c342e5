/*
 * Minimal executor contract: run given runnables, and shut down.
 */
package belvanex.foundation.concurrent.executor

interface ExecutorService {
    fun execute(runnable: Runnable)

    fun shutdown()
}
