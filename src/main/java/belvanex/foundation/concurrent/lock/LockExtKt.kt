package belvanex.foundation.concurrent.lock

/**
 * Acquires the lock, runs the specified function [block] and releases the lock both in case of success and failure
 * in the end.
 */
inline fun <T> Lock.synchronized_(block: () -> T): T {
    // acquire sits outside try, so release runs only once the lock is held.
    acquire()
    try {
        return block()
    } finally {
        release()
    }
}

/**
 * Runs the specified function [block] and destroys this lock both in case of success and failure in the end.
 */
inline fun <T> Lock.use(block: (Lock) -> T): T {
    try {
        return block(this)
    } finally {
        // destroy runs even when block throws.
        destroy()
    }

}
