package belvanex.foundation.concurrent.scheduler

import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs submitted work on a pool of worker threads. Each [Executor] handed out by [newExecutor]
 * shares the pool but can be cancelled on its own.
 */
class Scheduler(private val name: String) {

    private val threadCount = AtomicInteger()

    private val pool = Executors.newCachedThreadPool(ThreadFactory { runnable ->
        Thread(runnable, "$name-${threadCount.incrementAndGet()}").apply { isDaemon = true }
    })

    fun newExecutor(): Executor = Executor()

    inner class Executor {
        private val futures = mutableSetOf<Future<*>>()
        private var canceled = false

        /**
         * Returns false once the executor was cancelled; the task is then not run.
         */
        fun submit(task: () -> Unit): Boolean {
            synchronized(futures) {
                if (canceled) return false
                var future: Future<*>? = null
                future = pool.submit {
                    try {
                        task()
                    } finally {
                        synchronized(futures) { future?.let { futures.remove(it) } }
                    }
                }
                if (!future.isDone) futures.add(future)
                return true
            }
        }

        /**
         * Stops tasks not started yet, interrupts running ones and refuses new ones.
         */
        fun cancel() {
            synchronized(futures) {
                canceled = true
                futures.forEach { it.cancel(true) }
                futures.clear()
            }
        }
    }
}

/**
 * The shared scheduler for blocking work such as network and file access.
 */
val ioScheduler = Scheduler("io")
