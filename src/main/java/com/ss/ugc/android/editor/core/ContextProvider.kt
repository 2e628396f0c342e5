package com.ss.ugc.android.editor.core

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

object ContextProvider {
    /** The activity's editing session (made on first call), attached to the activity. */
    @JvmStatic
    fun get(activity: FragmentActivity): NLEEditorContext {
        if (EditorCoreInitializer.getInstance().appContext == null) EditorCoreInitializer.getInstance().init(activity)
        return ViewModelProvider(activity).get(NLEEditorContext::class.java).also { it.attach(activity) }
    }
}
