/*
 * A template source is prepared asynchronously and reports to listeners added with
 * addPrepareListener. release frees its resources. Stub makes an implementation its own Binder.
 */
package com.ss.android.ugc.cut_ui.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

interface ITemplateSource : IInterface {

    /**
     * 可播放版本
     */
    fun prepareAsync()

    /**
     * Takes a non-null listener that receives the preparation callbacks.
     */
    fun addPrepareListener(listener: ITemplateSourceListener)

    /**
     * 释放资源
     */
    fun release()

    abstract class Stub : Binder(), ITemplateSource {

        override fun asBinder(): IBinder {
            return this
        }

        companion object {
            fun asInterface(binder: IBinder?): ITemplateSource? {
                return binder as? ITemplateSource
            }
        }
    }
}
