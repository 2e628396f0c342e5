package com.ss.ugc.android.editor.core.utils

/**
 * Where DLog sends its lines; level is an android.util.Log priority.
 */
interface ILogger {
    fun logOnLevel(level: Int, str: String?)

    fun logOnLevel(level: Int, location: String?, line: Int, str: String?)
}
