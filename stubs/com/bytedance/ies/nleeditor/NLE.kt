// Stand-in for the NLE engine's entry point (com.bytedance.ies.nleeditor.NLE): loading the native
// library succeeds and does nothing; the logger and level are kept and handed to NLELogger.
package com.bytedance.ies.nleeditor

import com.bytedance.ies.nle.editor_jni.LogLevel
import com.bytedance.ies.nle.editor_jni.NLELogger
import com.bytedance.ies.nle.editor_jni.NLELoggerListener

object NLE {
    @set:JvmName("assignLogger")
    var logger: NLELoggerListener? = null
        set(value) {
            field = value
            NLELogger.obtain().setDelegate(value)
        }

    @set:JvmName("assignLogLevel")
    var logLevel: LogLevel = LogLevel.LEVEL_DEBUG
        set(value) {
            field = value
            NLELogger.obtain().setLogLevel(value)
        }

    @JvmStatic
    fun loadNLELibrary(): Boolean = true

    @JvmStatic
    fun setLogger(listener: NLELoggerListener?) { logger = listener }

    @JvmStatic
    fun setLogLevel(level: LogLevel) { logLevel = level }
}
