package com.dalrivio.verecorder.record.utils

import java.util.Locale

object FileUtil {
    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on: 75000 gives "01:15". */
    @JvmStatic
    fun stringForTime(timeMs: Int): String {
        val total = timeMs / 1000
        val h = total / 3600
        val m = total / 60 % 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
