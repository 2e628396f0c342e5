/*
 * Filter panel drawable ids, each defaulting to a drawable from this module's resources.
 */
package com.ss.ugc.android.editor.base.theme

import com.ss.ugc.android.editor.base.R

data class FilterPanelViewConfig @JvmOverloads constructor(
    // 设置无滤镜选择的背景图
    var nullFilterBgRes: Int = R.drawable.editor_uibase_null_filter,
    // 设置无滤镜选择的图标
    var nullFilterIconRes: Int = R.drawable.editor_uibase_ic_item_filter_no,
    // 设置默认的滤镜选择器的图标
    var filterSelectorIconRes: Int = R.drawable.editor_uibase_transparent_image
)
