package com.ss.ugc.android.editor.track

import android.content.Context

/**
 * Holds the application context the track panels and their caches share.
 */
object TrackSdk {
    lateinit var application: Context
        private set

    fun init(context: Context) {
        application = context.applicationContext ?: context
    }
}
