package com.ss.ugc.android.editor.bottom

import com.ss.ugc.android.editor.base.functions.FunctionItem

/**
 * What the function bar tells its listeners: an item clicked, a child menu shown, the back icon
 * clicked (with the menu's parent item) and the return to the root list.
 */
interface IEventListener {
    fun onFuncItemClicked(funcItem: FunctionItem)

    fun onShowChildren(funcItem: FunctionItem)

    fun onBackIconClick(parent: FunctionItem?)

    fun onBackToRootState()
}
