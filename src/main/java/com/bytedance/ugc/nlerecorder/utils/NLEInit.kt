/*
 * Loads the NLEEditorJni native library when isLoaded is false and then sets the flag, so later
 * calls only log; the lock serializes callers.
 */
package com.bytedance.ugc.nlerecorder.utils

import android.util.Log

object NLEInit {

    @Volatile
    var isLoaded = false

    @Synchronized
    fun init() {
        Log.d("NLE Version ", "0e63ca8b37ea839799711b24eb178abf03edda12")
        if (!isLoaded) {
            System.loadLibrary("NLEEditorJni")
            isLoaded = true
        }
    }
}
