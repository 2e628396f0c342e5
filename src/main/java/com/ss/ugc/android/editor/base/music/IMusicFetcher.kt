package com.ss.ugc.android.editor.base.music

import android.os.Bundle
import com.ss.ugc.android.editor.base.data.MusicCollectionsResponse
import com.ss.ugc.android.editor.base.data.MusicItem
import com.ss.ugc.android.editor.base.data.MusicListRequest
import com.ss.ugc.android.editor.base.data.MusicListResponse
import com.ss.ugc.android.editor.base.network.IFetchListener
import java.io.Serializable

/**
 * fetchCustomMusic is suspend, so it must be called from a coroutine. All three methods report
 * results through the listener, not a return value.
 */
interface IMusicFetcher {
    /**
     * 请求官方推荐音乐合集
     */
    fun fetchMusicCollections(listener: IFetchListener<MusicCollectionsResponse>)

    /**
     * 请求某个合集下的官方推荐音乐
     * @param request 请求参数
     * @param listener 请求结果
     */
    fun fetchMusicList(request: MusicListRequest, listener: IFetchListener<MusicListResponse>)

    /**
     * 请求用户自定义音乐列表
     * @param request 请求参数
     * @param listener 请求结果
     */
    suspend fun fetchCustomMusic(request: MusicCustomRequest, listener: IFetchListener<MusicCustomResponse>)

    /**
     * 用户自定义音乐请求类型
     */
    companion object {
        // 用户自定义类型-官方推荐音乐
        const val TYPE_REC = 0
        // 用户自定义类型-本地音乐
        const val TYPE_LOCAL = 1
        // 用户自定义类型-搜索音乐
        const val TYPE_SEARCH = 2
    }
    /**
     * 用户自定义音乐请求参数
     */
    data class MusicCustomRequest(
        val config: MusicSubConfig,
        val pageIndex: Int,
        val pageSize: Int
    )

    /**
     * type is meant to be one of TYPE_REC, TYPE_LOCAL or TYPE_SEARCH. value is a var, so it can be
     * filled in after the config is built.
     */
    data class MusicSubConfig(
        val type: Int,
        var value: String? = null,
        @Transient val extra: Bundle? = null
    ): Serializable {
        companion object {
            /**
             * A fixed serialVersionUID keeps stored instances readable after compatible edits to
             * the class. Change it only when old serialized forms must be rejected.
             */
            private const val serialVersionUID: Long = 1
        }
    }

    /**
     * 用户自定义音乐请求结果
     */
    data class MusicCustomResponse(
        val data: List<MusicItem>?,
        val hasMore: Boolean
    )
}
