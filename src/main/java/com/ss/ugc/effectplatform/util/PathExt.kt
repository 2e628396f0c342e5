package com.ss.ugc.effectplatform.util

import belvanex.foundation.io.file.ContentEncoding
import belvanex.foundation.io.file.FileManager

/**
 * The path with exactly one file separator at its end, e.g. "a/b" gives "a/b/".
 */
fun String.joinFileSeperator(): String =
    if (endsWith(FileManager.separator)) this else this + FileManager.separator

/**
 * The url with exactly one "/" at its end.
 */
fun String.joinUrlSeparator(): String = if (endsWith("/")) this else "$this/"

fun ByteArray.convertToEncoding(contentEncoding: ContentEncoding): String = when (contentEncoding) {
    ContentEncoding.Ascii -> String(this, Charsets.US_ASCII)
    else -> String(this, Charsets.UTF_8)
}

/**
 * True when every file that the unzip recorded in the effect's children tag is still there. An
 * effect without a tag (a plain file, or one that listed nothing) passes.
 */
fun checkEffectChildrenFile(effectPath: String): Boolean {
    val tag = FileManager.readFile(effectPath.joinFileSeperator() + "effect_platform_children.tag")
    if (tag.isNullOrBlank()) return true
    val base = effectPath.removeSuffix(FileManager.separator)
    return tag.split(", ").all { FileManager.exists(base + it) }
}
