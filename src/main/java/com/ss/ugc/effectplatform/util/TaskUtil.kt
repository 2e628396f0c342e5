package com.ss.ugc.effectplatform.util

import java.util.UUID

object TaskUtil {
    /**
     * A new id for each task; listeners are kept under it.
     */
    fun generateTaskId(): String = UUID.randomUUID().toString()
}
