/*
 * Lets a player report failures through onError, passing itself and two integer codes. Stub makes
 * the listener its own Binder, and asInterface casts back, giving null on a mismatch.
 */
package com.ss.android.ugc.cut_ui.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

interface ITemplatePlayerErrorListener : IInterface {

    /**
     * 当模板播放器状态错误
     */
    fun onError(player: ITemplatePlayer, what: Int, extra: Int)

    abstract class Stub : Binder(), ITemplatePlayerErrorListener {

        override fun asBinder(): IBinder {
            return this
        }

        companion object {
            fun asInterface(binder: IBinder?): ITemplatePlayerErrorListener? {
                return binder as? ITemplatePlayerErrorListener
            }
        }
    }
}
