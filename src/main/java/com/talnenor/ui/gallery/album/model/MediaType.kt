/*
 * Gallery media kinds, each with its display-title string resource.
 */
package com.talnenor.ui.gallery.album.model

import com.talnenor.ui.R

enum class MediaType(val stringId: Int) {
    TYPE_IMAGE(R.string.talnenor_common_title_image),
    TYPE_VIDEO(R.string.talnenor_common_title_video)
}
