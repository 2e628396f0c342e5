/*
 * Returns a named settings store; only an Android Context is accepted, and any other or null
 * context throws IllegalArgumentException.
 */
package com.ss.ugc.effectplatform.settings

import android.content.Context

object SettingsFactory {
    fun createSettings(
        name: String,
        context: Any? = null
    ): Setttings {
        if (context is Context) {
            return AndroidSettings(context, name)
        }
        throw IllegalArgumentException("must parse context arguement in Settings!")
    }
}
