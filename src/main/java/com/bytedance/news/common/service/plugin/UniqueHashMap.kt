package com.bytedance.news.common.service.plugin

/**
 * A HashMap that rejects a second, different value for a key: two implementations of one service
 * fail the build.
 */
class UniqueHashMap<K, V> : HashMap<K, V>() {
    override fun put(key: K, value: V): V? {
        val old = get(key)
        if (old != null && old != value) {
            throw IllegalStateException("$key has two implementations: $old and $value")
        }
        return super.put(key, value)
    }
}
