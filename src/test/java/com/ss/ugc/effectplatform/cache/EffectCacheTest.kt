/*
 * Checks three disk caches on temporary folders: a file cache that must write a stream byte for
 * byte, a string map file that keeps the first value per key across reopening, and an LRU cache
 * that evicts by recency.
 */
package com.ss.ugc.effectplatform.cache

import belvanex.foundation.io.file.FileInputStream
import belvanex.foundation.io.file.FileManager
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class EffectCacheTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aSavedStreamKeepsItsBytes() {
        // Holds the values 0 to 255, so every byte value round-trips, including the ones that
        // become negative (128 becomes -128).
        val bytes = ByteArray(256) { it.toByte() }
        val cache = FileCacheImpl(tmp.root.path)
        cache.save("blob", FileInputStream(ByteArrayInputStream(bytes)))
        assertArrayEquals(bytes, File(tmp.root, "blob").readBytes())
    }

    @Test
    fun stringIdMapFileReadsBackWhatItWrote() {
        val dir = tmp.newFolder().path
        StringIdMapFile(dir).apply {
            writeValue("a", "first value")
            // A second write for a key that already exists is expected to be ignored.
            writeValue("a", "ignored")
            writeValue("b", "second")
        }
        // A new instance over the same folder shows that the values were persisted and not just
        // held in memory.
        val reread = StringIdMapFile(dir)
        assertEquals("first value", reread.getValue("a"))
        assertEquals("second", reread.getValue("b"))
    }

    @Test
    fun theLeastRecentlyUsedEntryIsEvictedFirst() {
        val dir = tmp.newFolder().path
        val cache = DiskLruCacheImpl(dir, maxSize = 10)
        cache.save("old", "12345")
        cache.save("used", "12345")
        // Reading old makes used the least recently touched; the third five-character value brings
        // the total to 15, over the limit of 10, so used is expected to be evicted while old
        // survives.
        cache.queryToValue("old")
        cache.save("new", "12345")
        assertTrue(FileManager.exists("$dir/old"))
        assertFalse(FileManager.exists("$dir/used"))
        assertTrue(FileManager.exists("$dir/new"))
    }
}
