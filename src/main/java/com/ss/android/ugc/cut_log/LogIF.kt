package com.ss.android.ugc.cut_log

/**
 * Where the template SDK's log lines go; LogUtil hands every line to the one registered here.
 */
interface LogIF {
    enum class LOG_LEVER { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    fun log(level: LOG_LEVER, tag: String, msg: String)
}
