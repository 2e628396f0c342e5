package com.ss.ugc.android.editor.base.listener

import android.content.Intent

/**
 * Takes an activity result; true when it was this listener's request and nothing else should see it.
 */
interface IActivityResultListener {
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
