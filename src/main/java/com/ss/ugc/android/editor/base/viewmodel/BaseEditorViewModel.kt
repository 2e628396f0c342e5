package com.ss.ugc.android.editor.base.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext

/**
 * A view model of the editor screen [activity] (made by EditViewModelFactory), over its editing
 * session.
 */
open class BaseEditorViewModel(val activity: FragmentActivity) : ViewModel() {
    val nleEditorContext: NLEEditorContext by lazy { ContextProvider.get(activity) }
}
