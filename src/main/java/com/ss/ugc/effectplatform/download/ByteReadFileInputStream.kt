/*
 * Adapts a response body to the file input stream type, so a downloaded body can go where cache
 * writes such as EffectDiskLruCache.writeEffectZip expect a file stream.
 */
package com.ss.ugc.effectplatform.download

import belvanex.foundation.io.file.FileInputStream
import com.ss.ugc.effectplatform.bridge.network.ByteReadStream

/**
 * Reads a response body as a file input stream.
 */
class ByteReadFileInputStream(private val byteReadStream: ByteReadStream) : FileInputStream() {
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        byteReadStream.read(buffer, offset, length)

    /**
     * Closing this stream also closes the response body.
     */
    override fun close() {
        byteReadStream.close()
    }
}
