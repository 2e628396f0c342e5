/*
 * The entry point for a caller. It builds template sources from a CutSource with an optional zip
 * MD5, creates players, clears the template cache and accepts a reporter. A source it returns is
 * the kind of value ITemplatePlayer.setDataSource takes.
 */
package com.ss.android.ugc.cut_ui.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

import com.ss.android.ugc.cut_reportor_interface.ICutReporter
import com.ss.android.ugc.cut_ui.CutSource

interface ITemplateService : IInterface {

    companion object {
        /**
         * A fixed identifier string for this service interface.
         */
        const val INTERFACE = "com.ss.android.ugc.cut_ui.CUT_SERVICE";
    }

    /**
     * 构建模板源
     */
    fun obtainTemplateSource(cutSource: CutSource, zipMd5: String? = null): ITemplateSource

    /**
     * 构建模板播放器
     */
    fun createTemplatePlayer(): ITemplatePlayer

    /**
     * 释放 模板缓存
     */
    fun clearTemplateCache()

    /**
     * 上报
     */
    fun setReporter(reporter: ICutReporter)

    abstract class Stub : Binder(), ITemplateService {

        override fun asBinder(): IBinder {
            return this
        }

        companion object {
            /**
             * This is a cast only: null comes back when the binder is null or not an
             * ITemplateService.
             */
            fun asInterface(binder: IBinder?): ITemplateService? {
                return binder as? ITemplateService
            }
        }

    }

}
