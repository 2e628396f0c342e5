/*
 * Wraps the JDK AtomicReference, limits values to non-null V and forwards each call.
 */
package belvanex.foundation.concurrent.lock

/**
 * AtomicReference replacement for Kotlin.
 * */
class AtomicReference<V : Any>(initialValue: V) {

    private val atomicReference = java.util.concurrent.atomic.AtomicReference(initialValue)


    fun get(): V {
        return atomicReference.get()
    }

    fun set(newValue: V) {
        atomicReference.set(newValue)
    }

    /**
     * Compares by reference identity, not equals, so pass the instance that get returned.
     */
    fun compareAndSet(
        expected: V,
        newValue: V
    ): Boolean {
        return atomicReference.compareAndSet(expected, newValue)
    }
}
