/*
 * Wraps the JDK AtomicInteger and forwards each call to it, so every operation keeps that class's
 * atomic, thread-visible behaviour.
 */
package belvanex.foundation.concurrent.lock

import java.util.concurrent.atomic.AtomicInteger

/**
 * A wrapper class for atomic.
 * */
class AtomicInt(initialValue: Int) {
    private val atomicInt = AtomicInteger(initialValue)

    fun get(): Int {
        return atomicInt.get()
    }

    fun set(newValue: Int) {
        atomicInt.set(newValue)
    }

    fun incrementAndGet(): Int {
        return atomicInt.incrementAndGet()
    }

    fun decrementAndGet(): Int {
        return atomicInt.decrementAndGet()
    }

    /**
     * Overflow wraps around as Int arithmetic does, so Int.MAX_VALUE plus 1 gives Int.MIN_VALUE.
     */
    fun addAndGet(delta: Int): Int {
        return atomicInt.addAndGet(delta)
    }

    fun compareAndSet(
        expected: Int,
        newValue: Int
    ): Boolean {
        return atomicInt.compareAndSet(expected, newValue)
    }
}
