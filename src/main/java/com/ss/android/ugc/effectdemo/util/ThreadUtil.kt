/*
 * Runs code on the main thread through one shared main-looper Handler.
 */
package com.ss.android.ugc.effectdemo.util

import android.os.Handler
import android.os.Looper

private val uiHandler: Handler = Handler(Looper.getMainLooper())

fun isUiThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

fun postOnUiThread(delayMs: Long = 0, block: () -> Unit) {
    if (delayMs > 0) {
        uiHandler.postDelayed({ block() }, delayMs)
    } else {
        uiHandler.post { block() }
    }
}

/**
 * With delayMs zero or negative, block runs at once if already on the main thread, otherwise it is
 * posted; postOnUiThread always posts.
 */
fun runOnUiThread(delayMs: Long = 0, block: () -> Unit) {
    if (delayMs > 0) {
        uiHandler.postDelayed({ block() }, delayMs)
    } else if (isUiThread()) {
        block()
    } else {
        uiHandler.post { block() }
    }
}
