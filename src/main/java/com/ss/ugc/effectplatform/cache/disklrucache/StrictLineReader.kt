package com.ss.ugc.effectplatform.cache.disklrucache

import belvanex.foundation.io.file.ByteArrayOutputStream
import belvanex.foundation.io.file.ContentEncoding
import belvanex.foundation.io.file.FileInputStream
import belvanex.foundation.io.file.KnCloseable

import com.ss.ugc.effectplatform.extension.toString

/**
 * Buffers input from a [FileInputStream] for reading lines.
 *
 *
 * This class is used for buffered reading of lines. For purposes of this class, a line ends
 * with
 * {@code "\n"} or {@code "\r\n"}. Unlike the
 * [java.io.BufferedReader], the content of a line is decoded
 * when it is the [.readLine] method is called. This allows the reader to reject
 * corrupt input.
 *
 *
 * Clients are responsible for calling [.close] when they have finished with an
 * instance of this class. This will release the underlying [FileInputStream] as well as
 * any buffered data.
 */
class StrictLineReader
/**
 * Constructs a new `StrictLineReader` with the specified capacity and encoding.
 *
 * @param inputStream the [FileInputStream] to read data from.
 * @param capacity the capacity of the buffer.
 * @param contentEncoding the encoding used to decode data. Only ASCII is supported.
 * @throws IllegalArgumentException if `capacity` is negative or zero
 * or the specified encoding is not supported.
 */
constructor(private val inputStream: FileInputStream, capacity: Int = 8192, internal val contentEncoding: ContentEncoding) : KnCloseable {
    /*
   * Buffered data is stored in {@code buf}. As long as no exception occurs, 0 <= pos <= end
   * and the data in the range [pos, end) is buffered for reading. At end of input, if there is
   * an unterminated line, we set end == -1, otherwise end == pos. If the underlying
   * {@code InputStream} throws an {@code IOException}, end may remain as either pos or -1.
   */
    private var buf: ByteArray?
    private var pos: Int = 0
    private var end: Int = 0

    init {

        if (capacity <= 0) {
            throw IllegalArgumentException("capacity <= 0")
        }

        if(contentEncoding!= ContentEncoding.Ascii){
            throw IllegalArgumentException("Unsupported encoding!")
        }

        this.buf = ByteArray(capacity)
    }

    /**
     * Closes the reader by closing the underlying `InputStream` and
     * marking this reader as closed.
     *
     * @throws IOException for errors when closing the underlying `InputStream`.
     */
    override fun close() {
        inputStream.close()
        buf = null
    }

    /**
     * Reads the next line. A line ends with `"\n"` or `"\r\n"`,
     * this end of line marker is not included in the result.
     *
     * @return the next line from the input, or null at the end of input or once closed.
     * @throws IOException for underlying `InputStream` errors.
     */
    @Throws(Exception::class)
    fun readLine(): String? {
        // Read more data if we are at the end of the buffered data.
        // Though it's an error to read after an exception, we will let {@code fillBuf()}
        // throw again if that happens; thus we need to handle end == -1 as well as end == pos.
        val buffer = this.buf ?: return null

        // end == -1 also satisfies this, so a read after an unterminated line tries to refill.
        if (this.pos >= this.end) {
            if (!fillBuf()) {
                return null
            }
        }
        // Try to find LF in the buffered data and return the line if successful.
        for (i in this.pos until this.end) {
            if (buffer[i] == LF) {
                // Drops a CR directly before the LF. The i != pos check keeps the lookback inside
                // the current line. For example, bytes "ab\r\n" give "ab".
                val lineEnd = if (i != this.pos && buffer[i - 1] == CR) i - 1 else i
                val res = buffer.toString(this.pos, lineEnd - this.pos, contentEncoding)
                this.pos = i + 1
                return res
            }
        }

        // Let's anticipate up to 80 characters on top of those already read.
        val out = object : ByteArrayOutputStream(this.end - this.pos + 80) {
            override fun toString(): String {
                // A CR that ended the previous fill, followed by an LF at the start of the next
                // one, is stripped here because the per-fill check can't see across fills.
                val length = if (count > 0 && buf[count - 1] == CR)
                    count - 1
                else
                    count
                try {
                    return buf.toString(0, length, contentEncoding)
                } catch (e: Exception) {
                    throw AssertionError(e)
                }

            }
        }

        while (true) {
            out.write(buffer, this.pos, this.end - this.pos)
            // Mark unterminated line in case fillBuf throws EOFException or IOException.
            end = -1
            // Input ended without an LF. The partial line is discarded and null returned, and end
            // stays -1 so hasUnterminatedLine reports it.
            if (!fillBuf()) {
                return null
            }
            // Try to find LF in the buffered data and return the line if successful.
            for (i in this.pos until this.end) {
                if (buffer[i] == LF) {
                    if (i != this.pos) {
                        out.write(buffer, this.pos, i - this.pos)
                    }
                    this.pos = i + 1
                    return out.toString()
                }
            }
        }
    }

    // True only after input ended inside a line. Check it once readLine has returned null.
    fun hasUnterminatedLine(): Boolean = end == -1

    /**
     * Reads new input data into the buffer. Call only with pos == end or end == -1,
     * depending on the desired outcome if the function throws.
     */
    @Throws(Exception::class)
    private fun fillBuf(): Boolean {
        val buf = buf

        buf ?: throw Exception("buf is null!")

        val result = inputStream.read(buf, 0, buf.size)
        // Zero or fewer bytes counts as end of input and leaves pos and end as they were.
        if (result <= 0) {
            return false
        }
        this.pos = 0
        this.end = result
        return true
    }

    companion object {

        const val TAG = "StrictLineReader"

        internal var CR: Byte = '\r'.toByte()
        private var LF: Byte = '\n'.toByte()
    }
}
