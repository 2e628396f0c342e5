package belvanex.foundation.concurrent.lock

import java.util.concurrent.locks.ReentrantLock

/**
 * Base lock class.
 * */
class Lock {
    /**
     * Acquire the lock and block until it's successfully acquired.
     */
    fun acquire() {
        delegate.lock()
    }

    /**
     * Release the lock.
     */
    fun release() {
        delegate.unlock()
    }

    /**
     * Create a new native signaling condition on the lock.
     */
    fun newCondition(): Condition {
        val delegateCondition = delegate.newCondition()
        return ConditionImpl(delegateCondition)
    }

    /**
     * Destroy the lock. Calling this method when the lock is acquired is undefined behavior.
     */
    fun destroy() {
    }

    /**
     * Reentrant, so the owning thread may acquire again; each acquire needs its own release.
     */
    private val delegate = ReentrantLock()

    private class ConditionImpl(private val delegate: java.util.concurrent.locks.Condition) : Condition {

        override fun await(timeoutNanos: Long) {
            // Clears the interrupt flag first so the wait does not throw at once; the flag is
            // restored in finally.
            val interrupted = Thread.interrupted()
            try {
                if (timeoutNanos >= 0) {
                    // The remaining time returned here is dropped; waitFor recomputes it from the
                    // clock.
                    delegate.awaitNanos(timeoutNanos)
                } else {
                    delegate.await()
                }
            } catch (ignore: InterruptedException) {
                // An interrupt during the wait is swallowed, but the thread is flagged again.
                Thread.currentThread().interrupt()
            } finally {
                if (interrupted) Thread.currentThread().interrupt()
            }
        }

        override fun signal() {
            // Wakes every waiting thread, not just one.
            delegate.signalAll()
        }

        override fun destroy() {
            // Destroy is Not required in JVM
        }
    }
}
