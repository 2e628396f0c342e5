/*
 * Wraps one private preferences file for string values. init must run before any save or read,
 * because both lateinit fields are set only there, and every write reuses the same editor.
 */
package com.bytedance.ies.talnenor.util

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtils {

    private const val FILE_NAME = "talnenor_debug_data"
    const val ORDER_ID_KEY = "order_id_key"
    const val FILL_ORI_KEY = "fill_ori_key"

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }

    fun saveStringData(key: String, value: String) {
        editor.putString(key, value)
        editor.apply()
    }

    fun getStringData(key: String, defaultValue: String? = ""): String {
        // If the default passed in is null and the key is missing, the method still returns an
        // empty string.
        return sharedPreferences.getString(key, defaultValue) ?: ""
    }
}
