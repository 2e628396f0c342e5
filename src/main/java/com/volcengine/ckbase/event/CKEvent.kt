package com.volcengine.ckbase.event

import com.volcengine.ck.logkit.LogKit

/**
 * Tracking events (template click, first frame, export start/end ...). Nothing subscribes to them
 * in the app, so they go to the log.
 */
object CKEvent {

    private const val TAG = "CKEvent"

    fun postCKEvent(event: String) {
        LogKit.i(TAG, event)
    }
}
