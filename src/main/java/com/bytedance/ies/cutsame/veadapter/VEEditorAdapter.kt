package com.bytedance.ies.cutsame.veadapter

/**
 * Settings the template SDK hands to the video editor it drives.
 */
object VEEditorAdapter {
    /** Whether editors must pass the video SDK's licence check; set once the licence is known. */
    @Volatile
    var needAuth = false
        private set

    @JvmStatic
    fun setNeedAuth(value: Boolean) {
        needAuth = value
    }
}
