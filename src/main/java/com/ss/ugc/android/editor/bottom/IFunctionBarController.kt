package com.ss.ugc.android.editor.bottom

import com.ss.ugc.android.editor.base.functions.BaseFunctionHandler
import com.ss.ugc.android.editor.base.functions.IFunctionManager
import com.ss.ugc.android.editor.bottom.functionbar.HorizontalFuncBarFragment

/**
 * The bottom function bar of an editor screen: its view, its items, the handlers of their clicks
 * and the listeners of its events.
 */
interface IFunctionBarController {
    val functionBarView: HorizontalFuncBarFragment?

    val functionManager: IFunctionManager

    fun addFunctionHandler(handler: BaseFunctionHandler)

    fun addEventListener(listener: IEventListener)

    /** Puts the bar into its container. */
    fun show()

    /** Closes the open panel, else steps back one menu; false when there was nothing to close. */
    fun onBackPressed(): Boolean
}
