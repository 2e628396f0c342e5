/*
 * Decrypts each entry with cryptKey and drops null or blank results; a null list yields null.
 */
package com.ss.ugc.effectplatform

fun IEffectPlatformEncryptor.decryptList(contents: List<String>?, cryptKey: String = "760.0.0.175-cktob"): List<String>? {
    return contents?.asSequence()
            ?.map { content -> decrypt(content, cryptKey) ?: "" }
            ?.filter { content -> !content.isBlank() }
            ?.toList()
}
