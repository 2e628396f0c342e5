package belvanex.foundation.task

/**
 * One step of a chain: turns an I into an O. `a + b` runs a, then b on a's result.
 */
interface IPipeLine<I, O> {
    fun doJob(param: I): O

    operator fun <R> plus(next: IPipeLine<O, R>): IPipeLine<I, R> {
        val first = this
        return object : IPipeLine<I, R> {
            override fun doJob(param: I): R = next.doJob(first.doJob(param))
        }
    }
}
