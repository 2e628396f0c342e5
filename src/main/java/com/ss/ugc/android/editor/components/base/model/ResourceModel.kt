package com.ss.ugc.android.editor.components.base.model

import com.ss.ugc.android.editor.base.resource.ResourceItem
import com.ss.ugc.android.editor.components.base.resourceview.DownloadState

//列表Model
data class ResourceModel(
    var resourceItem: ResourceItem,
    var downloadState: DownloadState = DownloadState.INIT,
    var isSelect: Boolean = false,
    var downloadProgress: Int = 0, // 下载进度
    var enable: Boolean = true
)
