package belvanex.foundation.concurrent.context

import belvanex.foundation.concurrent.lock.AtomicInt

/**
 * A class provides a global unique id.
 * */
object ThreadLocalId {

    /**
     * INVALID_ID is never assigned to a real object.
     * */
    const val INVALID_ID = 0

    /**
     * Starts at INVALID_ID, so the first id handed out is 1.
     */
    private val id = AtomicInt(INVALID_ID)

    /**
     * Get a new unused id.
     * */
    fun next(): Int {
        // Past Int.MAX_VALUE the counter wraps to Int.MIN_VALUE and later reaches 0 again; that
        // value is skipped.
        val next = id.addAndGet(1)
        // on wraparound, do recursion to get valid index
        return if (next == INVALID_ID) {
            next()
        } else {
            next
        }
    }
}
