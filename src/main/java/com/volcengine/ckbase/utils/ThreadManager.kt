package com.volcengine.ckbase.utils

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

/**
 * Runs the block at once on the main thread, else posts it there (the recorder's helper does the work).
 */
fun runOnUiThread(block: () -> Unit) = com.ss.android.ugc.effectdemo.util.runOnUiThread(block = block)
