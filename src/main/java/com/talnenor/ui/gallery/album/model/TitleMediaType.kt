/*
 * Title filter choices, where TYPE_ALL adds an option covering both media kinds.
 */
package com.talnenor.ui.gallery.album.model

import com.talnenor.ui.R

enum class TitleMediaType(val stringId: Int) {
    TYPE_ALL(R.string.talnenor_common_title_all),
    TYPE_VIDEO(R.string.talnenor_common_title_video),
    TYPE_IMAGE(R.string.talnenor_common_title_image)
}
