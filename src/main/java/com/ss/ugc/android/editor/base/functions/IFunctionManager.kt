package com.ss.ugc.android.editor.base.functions

/**
 * The function bar's entries, looked up and changed by type.
 */
interface IFunctionManager {
    /** The entry of [type] anywhere in the tree; null when there is none. */
    fun findFuncItemByType(type: String): FunctionItem?

    /** Changes the entry of [type] (when there is one) and shows the change. */
    fun updateFuncItem(type: String, update: (FunctionItem) -> Unit)

    fun enableFuncItem(type: String) = updateFuncItem(type) { it.enable = true }

    fun enableFuncItems(types: Array<String>) = types.forEach { enableFuncItem(it) }

    fun disableFuncItems(types: Array<String>) = types.forEach { type -> updateFuncItem(type) { it.enable = false } }
}
