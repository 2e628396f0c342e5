/*
 * Defines a template player contract. A caller sets a data source and a surface, calls
 * prepareAsync, then starts, pauses, stops and releases the player. Registered listeners receive
 * the state codes below and any errors. The nested Stub makes an implementation its own Binder.
 */
package com.ss.android.ugc.cut_ui.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.view.SurfaceView

import kotlin.annotation.AnnotationRetention

interface ITemplatePlayer : IInterface {


    /**
     * Marks Int values that hold one of the PLAYER_STATE codes. Source retention means it is
     * dropped after compilation.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ITemplatePlayerState

    /**
     * State codes run from 1001 to 1007: idle, prepared, VE prepared, paused, playing, error and
     * destroyed. ITemplatePlayerStateListener.onChanged reports them.
     */
    companion object {
        /**
         * 空闲状态
         */
        const val PLAYER_STATE_IDLE = 1001

        /**
         * 准备完成状态
         */
        const val PLAYER_STATE_PREPARED = 1002


        /**
         * ve 准备完成
         */
        const val PLAYER_STATE_VE_PREPARED = 1003

        /**
         * 暂停状态
         */
        const val PLAYER_STATE_PAUSED = 1004

        /**
         * 播放状态
         */
        const val PLAYER_STATE_PLAYING = 1005

        /**
         * 错误状态
         */
        const val PLAYER_STATE_ERROR = 1006

        /**
         * 销毁状态
         */
        const val PLAYER_STATE_DESTROYED = 1007
    }

    fun seekToDone(position: Int, isAutoPlay: Boolean)

    /**
     * 准备播放
     */
    fun prepareAsync()

    /**
     * 开始播放
     */
    fun start()

    /**
     * 停止
     */
    fun stop()

    /**
     * 暂停播放
     */
    fun pause()

    /**
     * 释放资源
     */
    fun release()

    /**
     * 设置播放状态监听
     */
    fun setOnStateChangedListener(listener: ITemplatePlayerStateListener?)

    /**
     * 设置错误监听
     */
    fun setOnErrorListener(listener: ITemplatePlayerErrorListener?)

    /**
     * 可播放的版本
     */
    fun setDataSource(source: ITemplateSource)

    /**
     * 设置surface
     */
    fun setSurface(surface: SurfaceView)


    /**
     * Concrete players extend this class, so the player object itself is the Binder that asBinder
     * returns.
     */
    abstract class Stub : Binder(), ITemplatePlayer {

        override fun asBinder(): IBinder {
            return this
        }

        companion object {
            /**
             * This is only a safe cast. It returns the binder when it already implements
             * ITemplatePlayer and null for null or any other binder. No proxy is built.
             */
            fun asInterface(binder: IBinder?): ITemplatePlayer? {
                return binder as? ITemplatePlayer
            }
        }
    }
}
