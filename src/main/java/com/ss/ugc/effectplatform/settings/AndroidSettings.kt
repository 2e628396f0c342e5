package com.ss.ugc.effectplatform.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings kept in the app's shared preferences file [name].
 */
class AndroidSettings(context: Context, name: String) : Setttings {
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
