/*
 * One Gson instance serves both directions; only fromJson catches, and only JsonSyntaxException,
 * which it logs through DLog before giving null.
 */
package com.ss.ugc.android.editor.core.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    /**
     * Null for null or malformed text.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json == null) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            DLog.e("GsonUtil", "fromJson failed: $e")
            null
        }
    }
}
