package com.ss.ugc.effectplatform

/**
 * decryptList treats a null result as a failed item and drops it.
 */
interface IEffectPlatformEncryptor {
    /**
     * Common decrypt function
     *
     * @param content
     * @param cryptKey
     * @return decrypted content
     */
    fun decrypt(content: String, cryptKey: String): String?

    fun decrypt(content: String): String?
}
