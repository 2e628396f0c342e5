package com.volcengine.ck.logkit

/**
 * A log sink that LogKit.inject adds beside logcat.
 */
interface ILogImp {

    fun log(priority: LogPriority, tag: String, msg: String, tr: Throwable?)
}
