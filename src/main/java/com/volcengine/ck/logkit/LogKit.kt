/*
 * Each call is filtered against a volatile threshold, then written to logcat with any stack trace
 * appended. It is then handed to every injected sink. The sinks are read from a copy taken under
 * the object's lock, so inject() may run on another thread while a line is being logged.
 */
package com.volcengine.ck.logkit

import android.util.Log

/**
 * The app's logger: lines at or above the current priority go to logcat and to every injected
 * sink.
 */
object LogKit {

    private const val DEFAULT_TAG = "CKLog"

    private val logImps = mutableListOf<ILogImp>()

    @Volatile
    private var logPriority = LogPriority.DEBUG

    @Synchronized
    fun inject(logImp: ILogImp) {
        // Duplicates are decided by the sink's equals(), so injecting the same sink twice still
        // calls it once per line.
        if (!logImps.contains(logImp)) {
            logImps.add(logImp)
        }
    }

    fun changeLogPriority(priority: LogPriority) {
        logPriority = priority
    }

    fun v(tag: String?, msg: String) = log(LogPriority.VERBOSE, tag, msg, null)

    fun d(tag: String?, msg: String) = log(LogPriority.DEBUG, tag, msg, null)

    fun i(tag: String?, msg: String) = log(LogPriority.INFO, tag, msg, null)

    fun w(tag: String?, msg: String) = log(LogPriority.WARN, tag, msg, null)

    fun e(tag: String?, msg: String?, tr: Throwable?) = log(LogPriority.ERROR, tag, msg.orEmpty(), tr)

    private fun log(priority: LogPriority, tag: String?, msg: String, tr: Throwable?) {
        // This compares enum order. With the default DEBUG, v() calls are dropped and d() through
        // e() pass.
        if (priority < logPriority) {
            return
        }
        val t = tag ?: DEFAULT_TAG
        val line = if (tr == null) msg else msg + "\n" + Log.getStackTraceString(tr)
        Log.println(priority.priority, t, line)
        // Sinks get the bare msg and the throwable separately, not the line with the stack trace.
        synchronized(this) { logImps.toList() }.forEach { it.log(priority, t, msg, tr) }
    }
}
