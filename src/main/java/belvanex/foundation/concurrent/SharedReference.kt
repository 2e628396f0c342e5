package belvanex.foundation.concurrent

import java.util.concurrent.atomic.AtomicReference

/**
 * A reference that several threads may read and replace.
 */
class SharedReference<T>(value: T? = null) {

    private val reference = AtomicReference<T?>(value)

    fun get(): T? = reference.get()

    fun set(value: T?) {
        reference.set(value)
    }
}

/**
 * Same as [SharedReference.get].
 */
fun <T> SharedReference<T>.getValue(): T? = get()
