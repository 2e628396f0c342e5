package com.volcengine.ck.res.bean

import androidx.annotation.StringRes

/**
 * A tab of the beauty panel: its key, its title and its entries.
 */
data class ComposerTabItem(val name: String, @StringRes val title: Int, val items: List<ComposerItem>)
