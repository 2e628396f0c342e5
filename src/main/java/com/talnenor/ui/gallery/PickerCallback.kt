package com.talnenor.ui.gallery

import com.talnenor.ui.gallery.album.model.MediaData

/**
 * 图片预览
 */
interface PickerCallback {
    /**
     * 图片预览
     * @param position 位置
     * @param datas 数据
     * @param mediaType 媒体类型
     * @param viewType 视图类型
     */
    fun showPreview(position: Int, datas: List<MediaData>, mediaType: String, viewType: String)
}
