package com.ss.ugc.effectplatform.bridge.network

/**
 * A response body read once, front to back.
 */
interface ByteReadStream {
    /**
     * False when there is no body to read.
     */
    fun available(): Boolean

    /**
     * Returns the number of bytes read, or -1 at the end.
     */
    fun read(buffer: ByteArray, offset: Int, length: Int): Int

    fun close()
}
