/*
 * Immutable pairing of a FunctionItem with an integer index.
 */
package com.ss.ugc.android.editor.bottom.mvi

import com.ss.ugc.android.editor.base.functions.FunctionItem

data class InsertFunItem(val index: Int, val functionItem: FunctionItem)
