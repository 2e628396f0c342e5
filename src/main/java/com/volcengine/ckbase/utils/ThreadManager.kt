package com.volcengine.ckbase.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadManager {

    /**
     * One shared pool for background work (resource copy, video concat); threads are made on
     * demand and reused.
     */
    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool() }

    fun getThreadPool(): ExecutorService = pool
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the block at once on the main thread, else posts it there.
 */
fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        mainHandler.post(block)
    }
}
