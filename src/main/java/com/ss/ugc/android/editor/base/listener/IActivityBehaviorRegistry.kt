package com.ss.ugc.android.editor.base.listener

/**
 * An activity that hands its results on to the listeners registered with it.
 */
interface IActivityBehaviorRegistry {
    fun registerActivityResultListener(listener: IActivityResultListener)

    fun unregisterActivityResultListener(listener: IActivityResultListener)
}
