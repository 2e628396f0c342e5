/*
 * Keeps a boolean as 1 or 0 in an AtomicInt, so each read, write and compare-and-set uses that
 * integer's atomic operations.
 */
package belvanex.foundation.concurrent.lock

/**
 * A compare-and-set boolean
 * */
class AtomicBoolean(value_: Boolean) {
    private val atom = AtomicInt(if (value_) 1 else 0)

    var value: Boolean
        get() = atom.value != 0
        set(value) {
            atom.value = if (value) {
                1
            } else {
                0
            }
        }

    fun compareAndSet(
        expected: Boolean,
        newValue: Boolean
    ): Boolean {
        // Both arguments go through boolToInt, so true matches only a stored 1.
        return atom.compareAndSet(expected.boolToInt(), newValue.boolToInt())
    }

    private fun Boolean.boolToInt(): Int {
        return if (this) 1 else 0
    }
}
