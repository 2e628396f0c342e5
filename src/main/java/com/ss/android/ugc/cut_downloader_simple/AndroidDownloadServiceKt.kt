/*
 * Provides the constants shared by the download service, plus an MD5 helper that turns a URL into
 * its cache file name.
 */
@file:JvmName("AndroidDownloadServiceKt")

package com.ss.android.ugc.cut_downloader_simple

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal const val DOWNLOAD_POSTFIX = ".download"
internal const val TAG = "CUT_PREPARE_DOWNLOAD"

fun stringToMD5(sourceStr: String): String? {
    var resultStr: String? = null
    try {
        val md: MessageDigest = MessageDigest.getInstance("MD5")
        val bs: ByteArray = md.digest(sourceStr.toByteArray())
        val cvtResult = BigInteger(1, bs)
        // The %032x format zero-pads the value to 32 lowercase hex digits. The result is null only
        // if MD5 is unavailable.
        resultStr = String.format("%032x", cvtResult)
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return resultStr
}
