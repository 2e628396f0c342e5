package belvanex.foundation.io.file

import java.io.InputStream
import java.io.OutputStream

/**
 * Reads bytes from a file or any other source a subclass supplies.
 */
open class FileInputStream(private val inputStream: InputStream? = null) : KnCloseable {

    /**
     * Returns the number of bytes read, or -1 at the end.
     */
    open fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        inputStream?.read(buffer, offset, length) ?: -1

    override fun close() {
        inputStream?.close()
    }
}

/**
 * Writes bytes to the stream set through the constructor or [setOutputStream].
 */
open class FileOutputStream(private var out: OutputStream? = null) : KnCloseable {

    val outputStream: OutputStream?
        get() = out

    fun setOutputStream(outputStream: OutputStream?) {
        out = outputStream
    }

    open fun write(buffer: ByteArray, offset: Int, count: Int) {
        requireStream().write(buffer, offset, count)
    }

    open fun flush() {
        requireStream().flush()
    }

    override fun close() {
        out?.close()
    }

    private fun requireStream(): OutputStream = out ?: throw IOException("output stream is not set")
}

/**
 * Collects written bytes in memory; [buf] holds them and [count] says how many are valid.
 */
open class ByteArrayOutputStream(size: Int = 32) {
    protected var buf: ByteArray = ByteArray(maxOf(size, 1))
    protected var count: Int = 0

    fun write(buffer: ByteArray, offset: Int, length: Int) {
        if (count + length > buf.size) {
            buf = buf.copyOf(maxOf(buf.size * 2, count + length))
        }
        System.arraycopy(buffer, offset, buf, count, length)
        count += length
    }

    fun toByteArray(): ByteArray = buf.copyOf(count)

    fun size(): Int = count
}

/**
 * Writes text to a file.
 */
interface KnFileWriter : KnCloseable {
    fun write(content: String)

    fun flush()
}

class KnFileOutStreamWriter(
    private val outputStream: FileOutputStream,
    private val contentEncoding: ContentEncoding
) : KnFileWriter {

    override fun write(content: String) {
        val bytes = content.toByteArray(
            if (contentEncoding == ContentEncoding.Ascii) Charsets.US_ASCII else Charsets.UTF_8
        )
        outputStream.write(bytes, 0, bytes.size)
    }

    override fun flush() {
        outputStream.flush()
    }

    override fun close() {
        outputStream.close()
    }
}
