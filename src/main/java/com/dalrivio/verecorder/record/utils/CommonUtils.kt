package com.dalrivio.verecorder.record.utils

import android.os.SystemClock

object CommonUtils {
    private var lastClickTime = 0L

    /** True when the previous click was less than intervalMs ago; a click that is not fast is remembered. */
    @JvmStatic
    @JvmOverloads
    fun isFastClick(intervalMs: Long = 500): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime in 0 until intervalMs) return true
        lastClickTime = now
        return false
    }
}
