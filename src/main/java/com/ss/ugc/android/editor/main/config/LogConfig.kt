package com.ss.ugc.android.editor.main.config

import com.volcengine.ck.logkit.ILogImp
import com.volcengine.ck.logkit.LogPriority

/**
 * Where the editor's logs go and from which priority on.
 */
data class LogConfig(
    val logImps: List<ILogImp> = emptyList(),
    val logPriority: LogPriority = LogPriority.DEBUG
)
