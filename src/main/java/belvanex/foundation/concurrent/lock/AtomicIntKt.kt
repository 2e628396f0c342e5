/*
 * Exposes the get and set of AtomicInt as one read-write property.
 */
package belvanex.foundation.concurrent.lock

var AtomicInt.value: Int
    get() = this.get()
    set(value) {
        set(value)
    }
