/*
 * Wraps a FileOutputStream so that failures in write, flush and close are swallowed and reported
 * through hasErrorCallback instead of being thrown. Each call is forwarded to the wrapped stream.
 */
package com.ss.ugc.effectplatform.cache.disklrucache

import belvanex.foundation.io.file.FileOutputStream

internal class FaultHidingOutputStream(private val out: FileOutputStream, private val hasErrorCallback: () -> Unit) : FileOutputStream() {

    init {
        // Shares the wrapped stream's underlying output.
        setOutputStream(out.outputStream)
    }

    override fun write(buffer: ByteArray, offset: Int, count: Int) {
        try {
            out.write(buffer, offset, count)
        } catch (e: Exception) {
            hasErrorCallback()
        }

    }

    override fun flush() {
        try {
            out.flush()
        } catch (e: Exception) {
            hasErrorCallback()
        }

    }

    override fun close() {
        try {
            out.close()
        } catch (e: Exception) {
            hasErrorCallback()
        }

    }
}
