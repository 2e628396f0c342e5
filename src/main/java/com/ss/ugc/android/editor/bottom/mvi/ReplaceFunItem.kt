package com.ss.ugc.android.editor.bottom.mvi

import com.ss.ugc.android.editor.base.functions.FunctionItem

/**
 * The item of type [oldFuncType] to be shown as [newFunctionItem].
 */
data class ReplaceFunItem(val oldFuncType: String, val newFunctionItem: FunctionItem)
