package com.dalrivio.verecorder.record.event

import com.volcengine.ck.logkit.LogKit

/** The recorder's analytics events; they go to the log. */
object CKRecordEvent {
    /** mediaType 1: recorded video, 0: photos; resolution such as "720P". */
    @JvmStatic
    fun goEditorEvent(mediaType: Int, resolution: String) {
        LogKit.d("CKRecordEvent", "go_editor media_type=$mediaType resolution=$resolution")
    }
}
