/*
 * Exercises the Lock and its condition together with the package's AtomicBoolean and AtomicInt. A
 * signal wakes a waiter, a timed await returns without one, and compareAndSet and incrementAndGet
 * act atomically.
 */
package belvanex.foundation.concurrent.lock

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LockConditionTest {

    @Test
    fun signalWakesAWaiterThatHoldsTheLock() {
        val lock = Lock()
        val condition = lock.newCondition()
        val ready = AtomicBoolean(false)
        val waiter = Thread {
            lock.synchronized_ {
                // The loop waits again if it wakes while the flag is still false; the main thread
                // sleeps 50 ms first so the waiter is usually already waiting.
                while (!ready.value) condition.await()
            }
        }
        waiter.start()
        Thread.sleep(50)
        lock.synchronized_ {
            ready.value = true
            condition.signal()
        }
        waiter.join(2000)
        assertTrue(!waiter.isAlive)
    }

    @Test
    fun awaitWithTimeoutReturnsWithoutASignal() {
        val lock = Lock()
        val condition = lock.newCondition()
        val start = System.nanoTime()
        lock.synchronized_ { condition.await(20_000_000L) }
        assertTrue(System.nanoTime() - start >= 20_000_000L)
    }

    @Test
    fun compareAndSetChangesOnlyFromTheExpectedValue() {
        val flag = AtomicBoolean(false)
        assertTrue(!flag.compareAndSet(true, false))
        assertTrue(flag.compareAndSet(false, true))
        assertEquals(true, flag.value)
        val count = AtomicInt(0)
        // Four threads each add 1000, so any lost update would leave the count below 4000.
        val threads = List(4) { Thread { repeat(1000) { count.incrementAndGet() } } }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        assertEquals(4000, count.value)
    }
}
