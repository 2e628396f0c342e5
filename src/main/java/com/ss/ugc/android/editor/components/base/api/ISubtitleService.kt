package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.bottom.IFunctionBarController

/**
 * Automatic subtitles: adds its function bar handler to the editor's bar.
 */
interface ISubtitleService : IService {
    fun addFunctionHandler(activity: FragmentActivity, controller: IFunctionBarController)
}
