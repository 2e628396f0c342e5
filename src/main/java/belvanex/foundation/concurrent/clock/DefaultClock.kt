package belvanex.foundation.concurrent.clock

object DefaultClock {
    /**
     * Wall-clock time in milliseconds.
     */
    val currentTimeMillis: Long
        get() = System.currentTimeMillis()

    /**
     * Monotonic time in nanoseconds, for measuring intervals only.
     */
    val uptimeNanos: Long
        get() = System.nanoTime()
}
