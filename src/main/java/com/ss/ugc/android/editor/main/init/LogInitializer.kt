/*
 * Wires every log source the editor uses into LogKit, driven by a LogConfig. init first injects
 * the configured log sinks and sets LogKit's priority. Then, once per process, it maps that
 * priority onto the levels of DALRIVIO, its effect logging and NLE. It also registers callbacks
 * that forward DALRIVIO and editor DLog output to LogKit under their own tags. CKEditorInitializer
 * calls it first in its setup and logs NLE messages with TAG_NLESDK.
 */
package com.ss.ugc.android.editor.main.init

import android.util.Log
import com.bytedance.ies.nle.editor_jni.LogLevel
import com.bytedance.ies.nleeditor.NLE
import com.ss.android.dalrivio.DALRIVIO
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.core.utils.ILogger
import com.ss.ugc.android.editor.main.config.LogConfig
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ck.logkit.LogPriority
import java.util.concurrent.atomic.AtomicBoolean

object LogInitializer {

    private const val TAG_EDITOR = "EDITOR---"

    private const val TAG_DALRIVIO = "DALRIVIO---"

    const val TAG_NLESDK = "NLESDK---"


    /**
     * Guards the native-side setup; it can be read from outside but only this object sets it, and
     * it is never reset to false.
     */
    var isInitialized = AtomicBoolean(false)
        private set

    fun init(config: LogConfig) {
        if (isInitialized.get()) {
            LogKit.d(null, "LogKit redundant initialization")
            return
        }
        // Sinks and priority are applied for every call that passes the check above, ahead of the
        // once-only block below.
        config.logImps.forEach { LogKit.inject(it) }

        LogKit.changeLogPriority(config.logPriority)

        // 初始化多媒体SDK, 开启Log
        if (isInitialized.compareAndSet(false, true)) {
            // Flag passed to DALRIVIO.setLogLevel; an unlisted priority falls back to 15, the
            // DEBUG value.
            val dalriVioLogFlag: Byte = when (config.logPriority) {
                LogPriority.VERBOSE -> 31
                LogPriority.DEBUG -> 15
                LogPriority.INFO -> 7
                LogPriority.WARN -> 3
                LogPriority.ERROR -> 1
                else -> 15
            }

            // An unlisted priority gets 3, the DEBUG value.
            val effectLogLevel = when (config.logPriority) {
                LogPriority.VERBOSE -> 2
                LogPriority.DEBUG -> 3
                LogPriority.INFO -> 4
                LogPriority.WARN -> 5
                LogPriority.ERROR -> 6
                else -> 3
            }

            // NLE gets no verbose level here, so VERBOSE maps to LEVEL_DEBUG, as do DEBUG and any
            // unlisted priority.
            val nleLogLevel = when (config.logPriority) {
                LogPriority.VERBOSE -> LogLevel.LEVEL_DEBUG
                LogPriority.DEBUG -> LogLevel.LEVEL_DEBUG
                LogPriority.INFO -> LogLevel.LEVEL_INFO
                LogPriority.WARN -> LogLevel.LEVEL_WARNING
                LogPriority.ERROR -> LogLevel.LEVEL_ERROR
                else -> LogLevel.LEVEL_DEBUG
            }

            DALRIVIO.setLogLevel(dalriVioLogFlag)
            DALRIVIO.setEffectLogLevel(effectLogLevel)
            // DALRIVIO log levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
            DALRIVIO.registerLogger { level, logStr ->
                when (level) {
                    // Levels outside 0 to 4 match no branch and are dropped; level 4 goes to
                    // LogKit.e with no throwable.
                    0 -> {
                        LogKit.v(TAG_DALRIVIO, logStr)
                    }

                    1 -> {
                        LogKit.d(TAG_DALRIVIO, logStr)
                    }

                    2 -> {
                        LogKit.i(TAG_DALRIVIO, logStr)
                    }

                    3 -> {
                        LogKit.w(TAG_DALRIVIO, logStr)
                    }

                    4 -> {
                        LogKit.e(TAG_DALRIVIO, logStr, null)
                    }
                }
            }

            // This only sets NLE's filter level; its messages reach LogKit through the listener
            // that CKEditorInitializer sets after loading the library.
            NLE.setLogLevel(nleLogLevel)

            // Both overloads map the five android.util.Log levels to LogKit under TAG_EDITOR;
            // other values such as Log.ASSERT are dropped, errors pass a possibly null message,
            // and the rest turn null into an empty string.
            DLog.setLogger(object : ILogger {
                override fun logOnLevel(level: Int, str: String?) {
                    when (level) {
                        Log.ERROR -> LogKit.e(TAG_EDITOR, str, null)
                        Log.WARN -> LogKit.w(TAG_EDITOR, str.orEmpty())
                        Log.INFO -> LogKit.i(TAG_EDITOR, str.orEmpty())
                        Log.DEBUG -> LogKit.d(TAG_EDITOR, str.orEmpty())
                        Log.VERBOSE -> LogKit.v(TAG_EDITOR, str.orEmpty())
                    }
                }

                // location and line are ignored, so this overload logs exactly like the
                // two-argument one.
                override fun logOnLevel(
                    level: Int,
                    location: String?,
                    line: Int,
                    str: String?
                ) {
                    when (level) {
                        Log.ERROR -> LogKit.e(TAG_EDITOR, str, null)
                        Log.WARN -> LogKit.w(TAG_EDITOR, str.orEmpty())
                        Log.INFO -> LogKit.i(TAG_EDITOR, str.orEmpty())
                        Log.DEBUG -> LogKit.d(TAG_EDITOR, str.orEmpty())
                        Log.VERBOSE -> LogKit.v(TAG_EDITOR, str.orEmpty())
                    }
                }
            })
        }
    }
}
