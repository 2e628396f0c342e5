/*
 * Receives player updates: state changes as PLAYER_STATE codes, progress as a Long, and end of
 * playback. An implementation extends Stub and so serves as its own Binder.
 */
package com.ss.android.ugc.cut_ui.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

interface ITemplatePlayerStateListener : IInterface {

    /**
     * 当模板播放器状态发生变化
     */
    fun onChanged(player: ITemplatePlayer, @ITemplatePlayer.ITemplatePlayerState state: Int)


    /**
     * 播放结束
     */
    fun onPlayEOF()


    /**
     * 播放时间更新
     */
    fun onPlayProgress(player: ITemplatePlayer, progress: Long)

    abstract class Stub : Binder(), ITemplatePlayerStateListener {

        override fun asBinder(): IBinder {
            return this
        }

        companion object {
            /**
             * Returns null for a null binder or for one that does not itself implement this
             * listener.
             */
            fun asInterface(binder: IBinder?): ITemplatePlayerStateListener? {
                return binder as? ITemplatePlayerStateListener
            }
        }
    }
}
