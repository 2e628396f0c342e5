package belvanex.foundation.collections

import java.util.Collections

/**
 * A mutable list that may be shared between threads; with [threadSafe] each single call is
 * synchronized, otherwise the caller guards it.
 */
class SharedMutableList<E>(threadSafe: Boolean = false) :
    MutableList<E> by (if (threadSafe) Collections.synchronizedList(ArrayList<E>()) else ArrayList<E>())
