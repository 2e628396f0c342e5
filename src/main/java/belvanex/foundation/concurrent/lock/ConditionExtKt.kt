package belvanex.foundation.concurrent.lock

import belvanex.foundation.concurrent.clock.DefaultClock

/**
 * Calls the specified function [block] and destroys this condition in the end.
 */
inline fun <T> Condition.use(block: (Condition) -> T): T {
    try {
        return block(this)
    } finally {
        // destroy runs even when block throws.
        destroy()
    }
}

/**
 * Waits on a condition until [predicate] returns true as a wrapper.
 *
 * @param timeoutNanos a non-negative number of nanoseconds to wait.
 * @param predicate that accepts a lock and returns a boolean.
 * @return true if predicate returns true within a time limit, false - otherwise.
 * @throws IllegalArgumentException if [timeoutNanos] is negative.
 */
inline fun Condition.waitFor(timeoutNanos: Long, predicate: () -> Boolean): Boolean {
    require(timeoutNanos >= 0) { "Timeout must be not be negative" }

    // The deadline is fixed once, so an early wakeup only shortens the wait, e.g. with a 100 ns
    // timeout, waking after 40 leaves 60.
    val end = DefaultClock.uptimeNanos + timeoutNanos
    var leftTimeout = timeoutNanos

    // The predicate is checked before any wait, so a true predicate returns true even with timeout
    // zero.
    while (!predicate()) {
        if (leftTimeout <= 0) {
            return false
        }

        await(leftTimeout)
        leftTimeout = end - DefaultClock.uptimeNanos
    }

    return true
}
