package com.volcengine.ck.res.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * An entry of a beauty / makeup panel: icon, title, its node and, for a makeup category, the
 * options shown one level down.
 */
class ComposerItem(
    @DrawableRes val icon: Int,
    @StringRes val title: Int,
    val node: ComposerNode,
    val children: List<ComposerItem> = emptyList(),
    var isSelected: Boolean = false
) {
    fun hasChild(): Boolean = children.isNotEmpty()
}
