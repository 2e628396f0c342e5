package com.ss.ugc.android.editor.core.handler

interface IChangeSpeedListener {
    /** A constant speed was applied. */
    fun onChanged(speed: Float, changeTone: Boolean) {}

    /** A speed curve was applied. */
    fun onChanged() {}

    fun onTimeSpeedChangeCallback()
}
