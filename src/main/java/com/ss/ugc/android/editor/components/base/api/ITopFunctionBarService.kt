package com.ss.ugc.android.editor.components.base.api

import android.view.View
import com.bytedance.news.common.service.manager.IService

/**
 * Puts the top bar view into the screen: into [containerId] of [root], above the preview [previewId].
 */
interface ITopFunctionBarService : IService {
    fun addTopFunctionBarView(root: View, containerId: Int, previewId: Int)
}
