package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.bottom.IFunctionBarController

/**
 * The editor's bottom function bars: init makes one (in [barContainerId], its panels in
 * [panelContainerId]) and returns its id, which finds and releases it.
 */
interface IFunctionBarService : IService {
    fun init(
        activity: FragmentActivity,
        config: EditorConfig.IFunctionBarConfig,
        barContainerId: Int,
        panelContainerId: Int
    ): Int

    fun getFuncBarController(serviceId: Int): IFunctionBarController?

    /** The bar last made for [activity]. */
    fun getFuncBarController(activity: FragmentActivity): IFunctionBarController?

    fun onDestroy(serviceId: Int)

    companion object {
        const val INVALID_SERVICE_ID = -1
    }
}
