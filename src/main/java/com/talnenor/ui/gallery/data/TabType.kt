package com.talnenor.ui.gallery.data

import com.talnenor.ui.gallery.album.model.TitleMediaType

/**
 * The picker's tabs, each showing the media of its title type.
 */
enum class TabType(val mediaType: TitleMediaType) {
    ALL(TitleMediaType.TYPE_ALL),
    VIDEO(TitleMediaType.TYPE_VIDEO),
    IMAGE(TitleMediaType.TYPE_IMAGE)
}
