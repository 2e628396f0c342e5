/*
 * Lets AtomicReference be read and written through one value property.
 */
package belvanex.foundation.concurrent.lock

var <T : Any> AtomicReference<T>.value: T
    get() = this.get()
    set(value) {
        set(value)
    }
