package belvanex.foundation.encryption

import java.security.MessageDigest

/**
 * Incremental MD5 of the bytes passed to [update].
 */
class MD5 {
    private val digest = MessageDigest.getInstance("MD5")

    fun update(buffer: ByteArray, offset: Int = 0, length: Int = buffer.size) {
        digest.update(buffer, offset, length)
    }

    fun digest(): Digest = Digest(digest.digest())
}

class Digest(val bytes: ByteArray) {
    /**
     * Lower-case hex, two characters per byte.
     */
    val hex: String
        get() = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}

fun md5(data: ByteArray): Digest = MD5().apply { update(data) }.digest()
