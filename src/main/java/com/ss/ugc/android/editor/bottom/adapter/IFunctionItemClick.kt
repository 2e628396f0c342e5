package com.ss.ugc.android.editor.bottom.adapter

import com.ss.ugc.android.editor.base.functions.FunctionItem

/**
 * A click on the function bar's item [funcItem] at [position].
 */
interface IFunctionItemClick {
    fun onItemClick(funcItem: FunctionItem, position: Int)
}
