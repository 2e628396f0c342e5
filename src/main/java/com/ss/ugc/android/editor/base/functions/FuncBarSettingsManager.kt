package com.ss.ugc.android.editor.base.functions

/**
 * The function types the host hides from the bar; the bar shows a list through [filter].
 */
object FuncBarSettingsManager {
    @JvmStatic
    val hiddenTypes: MutableSet<String> = HashSet()

    /** [items] less those whose type is hidden. */
    @JvmStatic
    fun filter(items: List<FunctionItem>): List<FunctionItem> = items.filter { it.type !in hiddenTypes }
}
