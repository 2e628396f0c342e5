/*
 * Tests the waitFor helper on a Lock's condition, which waits up to a deadline in nanoseconds
 * until a predicate holds. It also tests the plus operator that chains IPipeLine stages so that
 * each stage's output feeds the next.
 */
package belvanex.foundation.concurrent.lock

import belvanex.foundation.task.IPipeLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConditionPipelineTest {

    @Test
    fun waitForReturnsOnceAnotherThreadMakesThePredicateTrue() {
        val lock = Lock()
        val condition = lock.newCondition()
        // Both threads touch this flag only inside synchronized_ on the same lock, so the woken
        // waiter's predicate sees the new value.
        var ready = false
        Thread {
            Thread.sleep(30)
            lock.synchronized_ {
                ready = true
                condition.signal()
            }
        }.start()
        // 5_000_000_000 ns is a five-second ceiling; the worker signals after about 30 ms, so true
        // comes back long before it.
        val result = lock.synchronized_ { condition.waitFor(5_000_000_000L) { ready } }
        assertTrue(result)
    }

    @Test
    fun waitForGivesFalseWhenThePredicateStaysFalse() {
        val lock = Lock()
        val condition = lock.newCondition()
        val start = System.nanoTime()
        assertFalse(lock.synchronized_ { condition.waitFor(30_000_000L) { false } })
        assertTrue(System.nanoTime() - start >= 30_000_000L)
    }

    @Test
    fun pipelinesJoinedWithPlusRunInOrder() {
        val parse = object : IPipeLine<String, Int> {
            override fun doJob(param: String) = param.toInt()
        }
        val double = object : IPipeLine<Int, Int> {
            override fun doJob(param: Int) = param * 2
        }
        val describe = object : IPipeLine<Int, String> {
            override fun doJob(param: Int) = "<$param>"
        }
        // "21" parses to 21, is doubled to 42 and is wrapped as "<42>", which holds only if the
        // stages run left to right.
        assertEquals("<42>", (parse + double + describe).doJob("21"))
    }
}
