package com.ss.ugc.android.editor.track.frame

/** Told when frames a view waits for have arrived. */
interface ILoadFinish {
    fun onLoadFinish()
}
