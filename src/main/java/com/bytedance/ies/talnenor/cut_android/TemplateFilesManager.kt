/*
 * Builds paths under the app's private files directory and turns strings into hex names. Every
 * base path sits in a talnenor folder under filesDir. The Directory overload appends one folder
 * name and creates that folder before it returns the path. digestStringSafe returns a fixed-length
 * MD5 hex digest, or a time-based name when MD5 is unavailable.
 */
package com.bytedance.ies.talnenor.cut_android

import android.content.Context
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object TemplateFilesManager {

    private const val TALNENOR = "talnenor"

    const val TEMPLATE_JSON_FILE_NAME = "template.json"
    const val TEMPLATE_META_DATA_FILE_NAME = "template.metadata"

    enum class Directory(val dirName: String) {
        DALRIVIO("dalrivio"),
        VEEDITOR("veeditor"),
        EFFECT_MANAGER("effectmanager"),
        EFFECT_MANAGER_MODEL("effectmodel"),
        MEDIA_CACHE("media_cache"),
        TEMPLATE_CACHE("template_cache"),
        TEMPLATE_WORKSPACE("workspace"),
        OUTPUT("output"),
        GAME_PLAY("game_play_cache")
    }

    enum class GameChildDirectory(val dirName: String) {
        DALRIVIO("dalrivio"),
        VEEDITOR("veeditor"),
        EFFECT_MANAGER("effectmanager"),
        EFFECT_MANAGER_MODEL("effectmodel"),
        MEDIA_CACHE("media_cache"),
        TEMPLATE_CACHE("template_cache"),
        TEMPLATE_WORKSPACE("workspace"),
        OUTPUT("output"),
        GAME_PLAY("game_play_cache")
    }

    fun getBaseDir(context: Context): String =
        context.filesDir.absolutePath + "/" + TALNENOR

    /**
     * Returns the path whether mkdirs fails or the folder already exists, so callers get no signal
     * of either.
     */
    fun getBaseDir(context: Context, directory: Directory): String =
        (getBaseDir(context) + "/" + directory.dirName).apply {
            File(this).mkdirs()
        }

    fun digestStringSafe(sourceStr: String): String {
        return try {
            val md5 = MessageDigest.getInstance("MD5")
            val bytes = md5.digest(sourceStr.toByteArray())
            val bigInt = BigInteger(1, bytes)
            // BigInteger(1, bytes) reads the digest as a positive number, and %032x pads it with
            // zeros, so a digest that starts with a zero byte still gives 32 characters.
            String.format("%032x", bigInt)
        } catch (e: NoSuchAlgorithmException) {
            "TS_" + System.currentTimeMillis()
        }
    }

}
