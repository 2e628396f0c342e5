package com.ss.android.ugc.cut_log

import android.util.Log
import java.io.File

/**
 * LogIF writing to logcat and to talnenor.log under the configured local path, each with its own
 * lowest level. Nothing is written before init.
 */
class LogWrapper : LogIF {
    private var config: LogConfig? = null

    fun init(config: LogConfig) {
        this.config = config
    }

    override fun log(level: LogIF.LOG_LEVER, tag: String, msg: String) {
        val config = config ?: return
        val line = if (config.showThreadInfo) "[${Thread.currentThread().name}] $msg" else msg
        if (config.toLogcat && level >= config.logcatLevel) {
            Log.println(PRIORITIES[level.ordinal], tag, line)
        }
        if (config.toLocal && level >= config.localLevel && config.localPath.isNotEmpty()) {
            try {
                File(config.localPath, "talnenor.log").appendText("${System.currentTimeMillis()} ${level.name[0]}/$tag: $line\n")
            } catch (e: Exception) {
                Log.w(tag, "log file not written: $e")
            }
        }
    }

    private companion object {
        val PRIORITIES = intArrayOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
    }
}
