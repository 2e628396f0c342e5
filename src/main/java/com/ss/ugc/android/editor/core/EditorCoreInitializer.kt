package com.ss.ugc.android.editor.core

import android.content.Context
import java.io.File

/**
 * Holds the application context the editor core writes its files under and shows messages with,
 * and the draft folder.
 */
class EditorCoreInitializer private constructor() {
    var appContext: Context? = null
        private set

    /** Where drafts are kept; null for the default folder. */
    var draftDir: File? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    companion object {
        private val instance = EditorCoreInitializer()

        @JvmStatic
        fun getInstance(): EditorCoreInitializer = instance
    }
}
