package com.ss.ugc.android.editor.base.functions

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Handles the function bar's clicks on the types it takes: an operation straight away, or a panel
 * shown in [containerId].
 */
abstract class BaseFunctionHandler(val activity: FragmentActivity, @IdRes val containerId: Int) {

    private var itemDeleted: ((FunctionItem) -> Unit)? = null

    /** Told when a handled click deleted the selected item. */
    protected val functionItemDeleted: ((FunctionItem) -> Unit)? get() = itemDeleted

    fun setFunctionItemDeleted(listener: (FunctionItem) -> Unit) {
        itemDeleted = listener
    }

    abstract fun isNeedHandle(funcItem: FunctionItem): Boolean

    abstract fun onHandleClicked(funcItem: FunctionItem)

    /** Shows [fragment] in the panel container, in place of the panel open there. */
    protected fun showFragment(fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commitNowAllowingStateLoss()
    }
}
