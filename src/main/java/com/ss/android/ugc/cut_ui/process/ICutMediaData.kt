package com.ss.android.ugc.cut_ui.process

import android.content.Intent

/**
 * Media data carried between the cut screens in an intent's extras.
 */
interface ICutMediaData {
    fun writeToIntent(intent: Intent): Intent

    interface Creator {
        fun readFromIntent(intent: Intent): ICutMediaData?
    }
}
