/*
 * Wraps the JDK AtomicLong and forwards each call unchanged, giving a Long counterpart with the
 * same methods as AtomicInt.
 */
package belvanex.foundation.concurrent.lock

/**
 * A wrapper class for atomic
 * */
class AtomicLong(initialValue: Long) {
    private val mAtomicLong = java.util.concurrent.atomic.AtomicLong(initialValue)

    fun get(): Long {
        return mAtomicLong.get()
    }

    fun set(newValue: Long) {
        mAtomicLong.set(newValue)
    }

    fun incrementAndGet(): Long {
        return mAtomicLong.incrementAndGet()
    }

    fun decrementAndGet(): Long {
        return mAtomicLong.decrementAndGet()
    }

    fun addAndGet(delta: Long): Long {
        return mAtomicLong.addAndGet(delta)
    }

    /**
     * Returns false without writing when the current value differs from expected, leaving the
     * caller to reread and retry.
     */
    fun compareAndSet(
        expected: Long,
        newValue: Long
    ): Boolean {
        return mAtomicLong.compareAndSet(expected, newValue)
    }
}
