package com.volcengine.ck.logkit

import android.util.Log

/**
 * Log levels, lowest first; each carries its android.util.Log priority.
 */
enum class LogPriority(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}
