/*
 * Sealed set of actions the function bar reports: an item click with its position, a back click, a
 * back-to-root flag, and the current function type.
 */
package com.ss.ugc.android.editor.bottom.mvi

import com.ss.ugc.android.editor.base.functions.FunctionItem

sealed class FunctionBarViewAction {
    data class FuncItemClickAction(val funcItem: FunctionItem, val position: Int) :
        FunctionBarViewAction()

    data class BackClickAction(val funcItem: FunctionItem?) : FunctionBarViewAction()

    data class BackToRootAction(val isRoot: Boolean) : FunctionBarViewAction()

    data class CurrentFuncTypeAction(val funcType: String?) : FunctionBarViewAction()
}
