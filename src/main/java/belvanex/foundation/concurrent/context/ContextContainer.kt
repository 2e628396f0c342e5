package belvanex.foundation.concurrent.context

/**
 * A class for maintaining workflow context containers.
 *
 * @param context the context to be held.
 */
class ContextContainer<T : Any>(private val context: T) {

    /**
     * Stays INVALID_ID until tryRegister stores the context; afterwards it holds the id returned
     * by ThreadLocalContext.put.
     */
    private var _contextId: Int = ThreadLocalId.INVALID_ID

    /**
     * Get the id of registered context, [ThreadLocalId.INVALID_ID] means not registered yet.
     * */
    val contextId
        get() = _contextId

    /**
     * try to register the context to [ThreadLocalContext],
     * you could use [contextId] to get it from other workers.
     * */
    fun tryRegister(): Int {
        // Registers at most once, so repeated calls return the same id without putting the context
        // again.
        if (_contextId == ThreadLocalId.INVALID_ID) {
            _contextId = ThreadLocalContext.put(context)
        }
        return _contextId
    }

    /**
     * Unregister the context, no effect if not registered.
     * */
    fun tryUnregister() {
        if (_contextId == ThreadLocalId.INVALID_ID) return
        ThreadLocalContext.removeAny(_contextId)
        _contextId = ThreadLocalId.INVALID_ID
    }

    companion object {

        /**
         * Get the context managed by [ContextContainer] through contextId.
         * */
        inline fun <reified T : Any> get(contextId: Int): T? {
            // Returns null when nothing is stored under contextId, including INVALID_ID, which
            // next never hands out.
            return ThreadLocalContext.get(contextId)
        }

        /**
         * Unregister a context from [ThreadLocalContext].
         * */
        fun unregister(contextId: Int): Any? {
            // Returns the removed value, or null if nothing was stored under that id.
            return ThreadLocalContext.removeAny(contextId)
        }
    }
}
