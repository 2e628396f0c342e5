package com.ss.android.ugc.cut_log

/**
 * Levels and sinks for LogWrapper: lines at or above logcatLevel go to logcat, lines at or above
 * localLevel are appended to a file under localPath.
 */
class LogConfig private constructor(builder: Builder) {
    val logcatLevel = builder.logcatLevel
    val localLevel = builder.localLevel
    val toLocal = builder.toLocal
    val toLogcat = builder.toLogcat
    val showThreadInfo = builder.showThreadInfo
    val localPath = builder.localPath

    class Builder {
        internal var logcatLevel = LogIF.LOG_LEVER.DEBUG
        internal var localLevel = LogIF.LOG_LEVER.WARNING
        internal var toLocal = false
        internal var toLogcat = true
        internal var showThreadInfo = false
        internal var localPath = ""

        fun logcatLevel(level: LogIF.LOG_LEVER) = apply { logcatLevel = level }
        fun localLevel(level: LogIF.LOG_LEVER) = apply { localLevel = level }
        fun toLocal(value: Boolean) = apply { toLocal = value }
        fun toLogcat(value: Boolean) = apply { toLogcat = value }
        fun showThreadInfo(value: Boolean) = apply { showThreadInfo = value }
        fun localPath(path: String) = apply { localPath = path }
        fun build() = LogConfig(this)
    }
}
