/*
 * Decodes a byte slice as US-ASCII for the Ascii encoding and as UTF-8 for any other encoding;
 * strings are encoded back as UTF-8.
 */
package com.ss.ugc.effectplatform.extension

import belvanex.foundation.io.file.ContentEncoding

fun ByteArray.toString(startPos: Int, len: Int, contentEncoding: ContentEncoding): String {
    val str = when (contentEncoding) {
        ContentEncoding.Ascii -> String(this, startPos, len, Charsets.US_ASCII)
        else -> String(this, startPos, len, Charsets.UTF_8)
    }
    return str
}

fun String.toByteArrayExt(): ByteArray {
    return this.toByteArray(Charsets.UTF_8)
}
