package belvanex.foundation.concurrent.context

import java.util.concurrent.ConcurrentHashMap

/**
 * A context holds objects, you could use
 * get and put to get and add object in the context.
 * Be aware of the very small possibility of memory leakage.
 * */
object ThreadLocalContext {

    /**
     * Entries stay until removed by id; nothing here evicts them.
     */
    private val contextMap = ConcurrentHashMap<Int, Any>()

    /**
     * Put obj to the context and return the help id.
     * */
    fun put(obj: Any): Int {
        // The id comes from the global counter and is never INVALID_ID.
        val id = ThreadLocalId.next()
        contextMap[id] = obj
        return id
    }

    private fun getAny(id: Int): Any? {
        return contextMap[id]
    }

    /**
     * Remove the value with id and return it untyped.
     * */
    fun removeAny(id: Int): Any? {
        return contextMap.remove(id)
    }

    /**
     * Get value with id.
     * */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(id: Int): T? {
        // With an erased T the as? cast does not check the type here, so a mismatch shows up where
        // the caller uses the result.
        return getAny(id) as? T
    }

    /**
     * Remove value with id.
     * */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> remove(id: Int): T? {
        return removeAny(id) as? T
    }
}
