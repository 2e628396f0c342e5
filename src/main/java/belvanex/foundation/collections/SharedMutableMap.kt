package belvanex.foundation.collections

import java.util.Collections

/**
 * A mutable map that may be shared between threads; with [threadSafe] each single call is
 * synchronized, otherwise the caller guards it.
 */
class SharedMutableMap<K, V>(threadSafe: Boolean = false) :
    MutableMap<K, V> by (if (threadSafe) Collections.synchronizedMap(LinkedHashMap<K, V>()) else LinkedHashMap<K, V>())
