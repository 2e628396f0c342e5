package com.ss.ugc.android.editor.base.data

/**
 * A named set of recommended music.
 */
data class MusicCollection(val id: String = "", val name: String = "")

data class MusicCollectionsResponse(val collections: List<MusicCollection> = emptyList())

/** One page of a collection. */
data class MusicListRequest(val collectionId: String, val pageIndex: Int, val pageSize: Int)

data class MusicListResponse(val data: List<MusicItem> = emptyList(), val hasMore: Boolean = false)
