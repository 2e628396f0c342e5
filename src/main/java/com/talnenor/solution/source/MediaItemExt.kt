/*
 * Maps a picked media item to a prepare item carrying its id, source, kind and duration.
 */
package com.talnenor.solution.source

import com.bytedance.ies.cutsame.prepare.PrepareMediaItem
import com.ss.android.ugc.cut_ui.MediaItem

internal fun MediaItem.toPrepareMediaItem() =
    PrepareMediaItem(materialId, source, isVideo(), 0L, duration)
