package com.volcengine.ckbase.resource

import android.content.Context
import com.volcengine.ckbase.singleton.AppSingleton

/**
 * Per-install state kept in shared preferences, so the resource copy runs once, not at every
 * start.
 */
object UserData {

    private const val PREFS = "ck_user_data"
    private const val KEY_RES_READY = "res_ready"

    private fun prefs() = AppSingleton.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isResReady(): Boolean = prefs().getBoolean(KEY_RES_READY, false)

    internal fun setResReady(ready: Boolean) {
        prefs().edit().putBoolean(KEY_RES_READY, ready).apply()
    }
}
