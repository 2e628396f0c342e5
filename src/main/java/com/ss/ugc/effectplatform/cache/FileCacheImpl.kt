/*
 * Stores string and stream values as files named by key under cacheDir, and reads, checks and
 * deletes them by key or by file-name pattern. Every operation except has builds its path with
 * generatePath and makes its FileManager call while holding classLock. The lock is released in
 * finally, so an exception does not leave it held. has checks existence without taking the lock.
 */
package com.ss.ugc.effectplatform.cache

import belvanex.foundation.concurrent.lock.Lock
import belvanex.foundation.io.file.FileInputStream
import belvanex.foundation.io.file.FileManager

import com.ss.ugc.effectplatform.util.FileUtils
import com.ss.ugc.effectplatform.util.TextUtils

import java.io.IOException

class FileCacheImpl(var cacheDir: String) : ICache {

    private val classLock = Lock()

    override fun save(key: String, value: String): Long {
        classLock.acquire()
        try {
            return FileManager.writeFile(generatePath(key), value, true)
        } finally {
            classLock.release()
        }
    }

    override fun save(key: String, inputStream: FileInputStream): Long {
        classLock.acquire()
        try {
            // Yields -1 when openFileOutputStream returns null, otherwise whatever copyStream
            // returns.
            return FileManager.openFileOutputStream(generatePath(key))?.let { FileUtils.copyStream(inputStream, it) } ?: -1
        } finally {
            classLock.release()
        }
    }

    override fun queryToValue(key: String): String {
        val path = generatePath(key)
        classLock.acquire()
        try {
            val result = FileManager.readFile(path)

            if (TextUtils.isEmpty(result)) {
                return ""
            }

            return result
        } finally {
            classLock.release()
        }
    }

    override fun queryToStream(key: String): FileInputStream? {
        val path = generatePath(key)
        classLock.acquire()
        try {
            // The stream is returned after the lock is released, so reads through it happen
            // outside classLock.
            return FileManager.openFileInputStream(path)
        } finally {
            classLock.release()
        }
    }

    override fun remove(key: String): Boolean {

        val path = generatePath(key)

        classLock.acquire()
        try {
            return FileManager.remove(path)
        } finally {
            classLock.release()
        }
    }

    @Throws(IOException::class)
    override fun removePattern(patternString: String?) {
        if (patternString == null) {
            return
        }
        // Regex.matches tests the whole file name, not a substring: the pattern "a.*" removes
        // "abc" but not "xabc".
        val pattern = patternString.toRegex()

        classLock.acquire()
        try {
            // A null directory listing removes nothing.
            FileManager.readDir(this.cacheDir)?.forEach {
                if (pattern.matches(it.name)) {
                    FileManager.remove(it.absolutePath)
                }
            }
        } finally {
            classLock.release()
        }
    }

    override fun has(key: String): Boolean {
        return FileManager.exists(generatePath(key))
    }

    override fun clear() {
        classLock.acquire()
        try {
            FileManager.remove(cacheDir)
        } finally {
            classLock.release()
        }
    }

    private fun generatePath(key: String): String {
        // The key is appended unchanged, so a key containing the separator points into a
        // subdirectory.
        return cacheDir + FileManager.separator + key
    }
}
