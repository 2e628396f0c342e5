package com.ss.ugc.android.editor.base.data

/**
 * One loaded page of a music list and whether more pages follow.
 */
data class MusicListModel(val list: List<MusicItem>, val hasMore: Boolean)
