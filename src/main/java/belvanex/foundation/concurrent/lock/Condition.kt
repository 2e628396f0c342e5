package belvanex.foundation.concurrent.lock

/**
 * Base condition class.
 * */
interface Condition {

    /**
     * Wait for a signal.
     *
     * @param timeoutNanos [timeoutNanos] timeout in nanoseconds to await, -1 stands for never timing out.
     * */
    fun await(timeoutNanos: Long = -1)

    /**
     * Signal all waiting threads.
     * */
    fun signal()

    /**
     * Destroy the condition. Calling this method when there are other waiting or signaling threads is undefined
     * behavior.
     */
    fun destroy()
}
