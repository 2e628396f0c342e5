package belvanex.foundation.concurrent.freeze

/**
 * Freeze an object so that you can only read it.
 * On this platform it does nothing and returns the object itself,
 * use [isFrozen] to check if an object is frozen or not.
 * */
fun <T : Any> T.freeze(): T {
    // No copy is made, and the same instance stays mutable.
    return this
}

/**
 * Check if the object is frozen; always true on this platform.
 * */
fun <T : Any> T.isFrozen(): Boolean {
    // Returns true for every object, even ones never passed to freeze.
    return true
}
