/*
 * Declares a key-based cache: saving and reading strings or streams, checking existence, removing
 * by key or name pattern, and clearing everything.
 */
package com.ss.ugc.effectplatform.cache

import belvanex.foundation.io.file.FileInputStream

import java.io.IOException

interface ICache {
    fun save(key: String, value: String): Long
    fun save(key: String, inputStream: FileInputStream): Long
    fun queryToValue(key: String): String
    fun queryToStream(key: String): FileInputStream?
    fun remove(key: String): Boolean
    @Throws(IOException::class)
    fun removePattern(patternString: String?)
    fun has(key: String): Boolean
    fun clear()
}
