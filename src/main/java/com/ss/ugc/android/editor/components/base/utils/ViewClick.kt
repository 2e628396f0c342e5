@file:JvmName("ViewClick")

package com.ss.ugc.android.editor.components.base.utils

import android.os.SystemClock
import android.view.View

private const val SAFE_CLICK_INTERVAL_MS = 500L

/** A click listener that ignores a click within [interval] ms of the last one it took. */
fun View.setSafeOnClickListener(interval: Long = SAFE_CLICK_INTERVAL_MS, onClick: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= interval) {
            last = now
            onClick(it)
        }
    }
}
