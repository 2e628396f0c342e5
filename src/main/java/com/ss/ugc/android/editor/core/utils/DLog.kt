/*
 * Each public method sets a priority and a tag (NLEEditor when none is given) and passes them to
 * log; the throwable variants add the stack trace text after a newline.
 */
package com.ss.ugc.android.editor.core.utils

import android.util.Log

/**
 * The editor's log: lines go to the logger set by setLogger, else to android.util.Log.
 */
object DLog {
    private const val DEFAULT_TAG = "NLEEditor"

    private var logger: ILogger? = null

    @JvmStatic
    fun setLogger(logger: ILogger?) {
        this.logger = logger
    }

    @JvmStatic
    fun d(msg: String?) = log(Log.DEBUG, DEFAULT_TAG, msg)

    @JvmStatic
    fun d(tag: String, msg: String?) = log(Log.DEBUG, tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String?) = log(Log.INFO, tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String?) = log(Log.WARN, tag, msg)

    @JvmStatic
    fun e(msg: String?) = log(Log.ERROR, DEFAULT_TAG, msg)

    @JvmStatic
    fun e(tag: String, msg: String?) = log(Log.ERROR, tag, msg)

    @JvmStatic
    fun e(msg: String?, tr: Throwable?) = log(Log.ERROR, DEFAULT_TAG, "$msg\n${Log.getStackTraceString(tr)}")

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) = log(Log.ERROR, tag, "$msg\n${Log.getStackTraceString(tr)}")

    private fun log(level: Int, tag: String, msg: String?) {
        val l = logger
        // The logger is read once into a local, so the null check and the call use the same
        // object. A set logger gets the tag folded in as "tag: msg" and a null msg as "null";
        // android.util.Log gets an empty string instead.
        if (l != null) l.logOnLevel(level, "$tag: $msg") else Log.println(level, tag, msg.orEmpty())
    }
}
