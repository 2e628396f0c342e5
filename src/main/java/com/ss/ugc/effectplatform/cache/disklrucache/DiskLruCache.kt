package com.ss.ugc.effectplatform.cache.disklrucache

import belvanex.foundation.concurrent.lock.Lock
import belvanex.foundation.concurrent.lock.synchronized_
import belvanex.foundation.io.file.FileManager
import com.ss.ugc.effectplatform.util.FileUtils
import java.io.File

/**
 * Keeps the entries (files or folders) directly in [directory] within [maxSize] bytes: when it is
 * exceeded, the least recently used entries are deleted. Entries found on disk at start are
 * ordered by their last change.
 */
class DiskLruCache(private val directory: String, private val maxSize: Long) {

    private val lock = Lock()

    private val entries = LinkedHashMap<String, Long>(16, 0.75f, true)

    private var size = 0L

    init {
        FileManager.mkdir(directory, true)
        File(directory).listFiles()
            ?.filterNot { it.name.endsWith("_tmp") || it.name.endsWith(".tmp") }
            ?.sortedBy { it.lastModified() }
            ?.forEach { put(it.name) }
    }

    /**
     * Records (or refreshes) the entry named [key] and trims the cache.
     */
    fun put(key: String) {
        val entrySize = FileUtils.getFileSize(path(key))
        lock.synchronized_ {
            entries.remove(key)?.let { size -= it }
            entries[key] = entrySize
            size += entrySize
            trimToSize(keep = key)
        }
    }

    /**
     * Marks the entry as used; false if it is not in the cache.
     */
    fun touch(key: String): Boolean = lock.synchronized_ { entries[key] != null }

    fun remove(key: String) {
        lock.synchronized_ {
            entries.remove(key)?.let { size -= it }
        }
    }

    fun keys(): List<String> = lock.synchronized_ { entries.keys.toList() }

    fun clear() {
        lock.synchronized_ {
            entries.clear()
            size = 0
        }
    }

    private fun trimToSize(keep: String) {
        val iterator = entries.entries.iterator()
        while (size > maxSize && iterator.hasNext()) {
            val eldest = iterator.next()
            if (eldest.key == keep) continue
            FileUtils.delete(path(eldest.key))
            size -= eldest.value
            iterator.remove()
        }
    }

    private fun path(key: String) = directory + FileManager.separator + key

    companion object {
        private val INVALID = Regex("[^A-Za-z0-9._-]")

        /**
         * A name usable as an entry (file) name: every character other than letters, digits,
         * '.', '_' and '-' becomes '_'.
         */
        fun toDiskLruCacheKey(name: String): String = name.replace(INVALID, "_")
    }
}
