/*
 * Drains a ByteReadStream into a UTF-8 string by reading 1024-byte chunks until read returns a
 * negative count. When available() is false it returns an empty string. The finally block closes
 * the stream on every path, including when an exception is thrown.
 */
package com.ss.ugc.effectplatform.extension

import belvanex.foundation.io.file.ByteArrayOutputStream
import belvanex.foundation.io.file.ContentEncoding
import com.ss.ugc.effectplatform.bridge.network.ByteReadStream
import com.ss.ugc.effectplatform.util.convertToEncoding

fun ByteReadStream.convertToString(): String {
    try {
    return if (available()) {
        val outputStream = ByteArrayOutputStream()
        var len: Int
        val b = ByteArray(1024)
        len = read(b, 0, 1024)
        while (len >= 0) {
            outputStream.write(b, 0, len)
            len = read(b, 0, 1024)
        }
        outputStream.toByteArray().convertToEncoding(ContentEncoding.Utf8)
    } else {
        ""
    }
    } finally {
        close()
    }
}
