/*
 * Receives the results of preparing a template source. These are the replaceable media and text
 * items, the items of the playable version, progress as a Float, or an error code with a message.
 * The size and canvas callbacks have empty default bodies. Implementations therefore need only
 * onPreSuccess, onSuccess, onProgress and onError.
 */
package com.ss.android.ugc.cut_ui.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

import java.util.ArrayList

interface ITemplateSourceListener : IInterface {

    /**
     * 可编辑替换内容
     */
    fun onPreSuccess(mediaItemList: ArrayList<MediaItem>, textItemList: ArrayList<TextItem>)

    /**
     * 准备模板可播放版本成功
     *
     * @param mediaItemList
     * @param textItemList
     */
    fun onSuccess(mediaItemList: ArrayList<MediaItem>, textItemList: ArrayList<TextItem>)



    /**
     * 准备模板可播放版本进度
     *
     * @param progress
     */
    fun onProgress(progress: Float)

    /**
     * 准备模板可播放版本出错
     *
     * @param code
     * @param message
     */
    fun onError(code: Int, message: String)

    /**
     * 获取模板宽高
     *
     * @param width
     * @param height
     */
    fun onGetTemplateSize(width: Int, height: Int): Unit {}

    /**
     * 获取模板画布配置
     *
     * @param aspectRatio
     * @param width
     * @param height
     */
    fun onGetTemplateCanvasConfig(aspectRatio: String, width: Int, height: Int): Unit {}

    /**
     * Extending this class makes the listener a Binder whose asBinder returns itself.
     */
    abstract class Stub : Binder(), ITemplateSourceListener {

        override fun asBinder(): IBinder {
            return this
        }

        companion object {
            /**
             * Casts only: a null binder or one of another type yields null.
             */
            fun asInterface(binder: IBinder?): ITemplateSourceListener? {
                return binder as? ITemplateSourceListener
            }
        }
    }

}
