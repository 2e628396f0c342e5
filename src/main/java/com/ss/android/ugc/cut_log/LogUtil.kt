/*
 * Each v/d/i/w/e call passes its level, tag and text to the one LogIF held; level filtering and
 * choosing sinks are left to that LogIF.
 */
package com.ss.android.ugc.cut_log

/**
 * The SDK's logger: lines are dropped until a LogIF is set.
 */
object LogUtil {
    /**
     * Volatile, so a LogIF set on one thread is seen by logging on others; a later setLogIF
     * replaces it.
     */
    @Volatile
    private var logIF: LogIF? = null

    fun setLogIF(log: LogIF) {
        logIF = log
    }

    fun v(tag: String, msg: String) = logIF?.log(LogIF.LOG_LEVER.VERBOSE, tag, msg)
    fun d(tag: String, msg: String) = logIF?.log(LogIF.LOG_LEVER.DEBUG, tag, msg)
    fun i(tag: String, msg: String) = logIF?.log(LogIF.LOG_LEVER.INFO, tag, msg)
    fun w(tag: String, msg: String) = logIF?.log(LogIF.LOG_LEVER.WARNING, tag, msg)
    fun e(tag: String, msg: String) = logIF?.log(LogIF.LOG_LEVER.ERROR, tag, msg)
}
