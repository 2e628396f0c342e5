package com.ss.ugc.android.editor.core

import android.content.Context

/**
 * Holds the application context the editor core writes its files under and shows messages with.
 */
class EditorCoreInitializer private constructor() {
    var appContext: Context? = null
        private set

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    companion object {
        private val instance = EditorCoreInitializer()

        @JvmStatic
        fun getInstance(): EditorCoreInitializer = instance
    }
}
