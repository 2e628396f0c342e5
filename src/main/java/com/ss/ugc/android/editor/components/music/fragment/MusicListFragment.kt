/*
 * Shows one online music collection as a paged list, fetching pages of 20 through the module
 * config's music fetcher on a main-thread coroutine scope and appending each result to an
 * OnlineMusicListAdapter. newInstance puts the collection id, collection name and tab name into
 * the arguments, and onViewCreated reads them and starts the first load. Picking an item posts its
 * downloaded file under "key_add_audio" unless the selection limit is reached, then closes the
 * parent fragment. Item taps and visible rows are reported through ReportUtils, and visibility
 * tracking is attached after the first successful page.
 */
package com.ss.ugc.android.editor.components.music.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ss.ugc.android.editor.base.data.MusicCollection
import com.ss.ugc.android.editor.base.data.MusicItem
import com.ss.ugc.android.editor.base.data.MusicListModel
import com.ss.ugc.android.editor.base.data.MusicListRequest
import com.ss.ugc.android.editor.base.data.MusicListResponse
import com.ss.ugc.android.editor.base.fragment.FragmentHelper
import com.ss.ugc.android.editor.base.listener.IItemClickListener
import com.ss.ugc.android.editor.base.monitior.RecyclerEventHelper
import com.ss.ugc.android.editor.base.monitior.ReportUtils
import com.ss.ugc.android.editor.base.network.IFetchListener
import com.ss.ugc.android.editor.base.network.IScrollRequest
import com.ss.ugc.android.editor.base.network.NetException
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.base.model.SelectedMusicInfo
import com.ss.ugc.android.editor.components.music.BaseMusicListAdapter
import com.ss.ugc.android.editor.components.music.BaseMusicListFragment
import com.ss.ugc.android.editor.components.music.MusicItemViewConfig
import com.ss.ugc.android.editor.components.music.MusicModule
import com.ss.ugc.android.editor.components.music.adapter.OnlineMusicListAdapter
import com.ss.ugc.android.editor.components.music.tools.MusicDownloader
import com.ss.ugc.android.editor.core.utils.FileUtil
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.core.utils.Toaster

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class MusicListFragment: BaseMusicListFragment(), IScrollRequest, CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()
    internal var collectionId: String? = null
    private var collectionName: String? = null
    private var tabName: String? = null
    private var pageData: MusicListModel? = null
    /**
     * Page number (starting at 1) of the next request; it advances only after a successful fetch,
     * so a failed page is requested again on retry.
     */
    private var pageIndex = 1
    private val pageSize = 20
    private val recyclerEventHelper = RecyclerEventHelper()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Lets bindRecyclerEvent, which runs after every page, attach the visibility helper just once.
     */
    private var hasBindRecyclerView = false

    /**
     * Falls back to 20 when there is no module config.
     */
    private val maxSelectMusicCount =
        MusicModule.getInstance().getMusicModuleConfig()?.maxSelectMusicCount ?: 20

    /**
     * Only reports the tap; using the item is handled by the lambda given to the adapter below.
     */
    private val itemClickListener = object : IItemClickListener<MusicItem> {
        override fun onItemClick(item: MusicItem, position: Int) {
            ReportUtils.doReport(
                "video_edit_audio_click",
                mutableMapOf(
                    "audio_id" to item.id.toString(),
                    "audio_name" to item.title,
                    "tab_name" to (tabName ?: ""))
            )

        }
    }

    private fun configMusicItem(): MusicItemViewConfig {
        val builder = MusicItemViewConfig.Builder()
        return builder.setIsLocalMusic(false)
                .setEnableMusicWave(true)
                .setUsePlayIcon(true)
                .setHideIconWhenPlayMusic(false)
                .setPlaceHolderDrawable(R.drawable.editor_component_music_item_icon)
                .build()
    }

    /**
     * Keys are adapter positions of the visible rows; each position that resolves to an item is
     * reported as shown, with an empty tab name when none was given.
     */
    private val visibleListener = { parray: SparseArray<View> ->
        for (i in 0 until parray.size()) {
            val key = parray.keyAt(i)
            val item = musicListAdapter.getItem(key)
            if (item != null) {
                ReportUtils.doReport(
                    "video_edit_audio_show",
                    mutableMapOf(
                        "audio_id" to item.id.toString(),
                        "audio_name" to item.title,
                        "tab_name" to (tabName ?: ""))
                )
            }

        }
    }

    /**
     * When the count equals the limit, it only shows a toast and the parent stays open; otherwise
     * it posts the file if it exists on disk, and then closes the parent either way.
     */
    private var musicListAdapter = OnlineMusicListAdapter(configMusicItem(), itemClickListener, this,
        { item ->
            if (ReportUtils.getMusicCnt() == maxSelectMusicCount) {
                Toaster.show(R.string.max_add_count)
            } else {
                val path = MusicDownloader.getDownloadedPath(item)
                if (FileUtil.isFileExist(path)) {
                    LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java)
                        .postValue(SelectedMusicInfo(title = item.title, path = path!!))
                } else {
                    Toaster.show("[${item.title}] audio file path is not exist.")
                }
                parentFragment?.let {
                    FragmentHelper().closeFragment(it)
                }
            }
        }
    )

    companion object {
        const val MUSIC_COLLECTION_ID = "music_collection_id"
        const val MUSIC_COLLECTION_NAME = "music_collection_name"
        const val MUSIC_TAB_NAME = "music_tab_name"
        const val TAG = "OnlineMusicListFragment"
        // tabName is used only for report fields.
        fun newInstance(
            collection: MusicCollection,
            tabName: String? = null
        ): MusicListFragment {
            return MusicListFragment().apply {
                arguments = Bundle().apply {
                    putString(MUSIC_COLLECTION_ID, collection.id)
                    putString(MUSIC_COLLECTION_NAME, collection.name)
                    putString(MUSIC_TAB_NAME, tabName)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments no collection id is set and no load starts.
        arguments?.let {
            collectionId = it.getString(MUSIC_COLLECTION_ID)
            collectionName = it.getString(MUSIC_COLLECTION_NAME)
            tabName = it.getString(MUSIC_TAB_NAME)
            loadData(false)
        }

        recyclerView?.addOnScrollListener(MusicScrollListener(this))
    }

    override fun loadData(isRetry: Boolean) {
        launch {
            loadMusicData(isRetry)
        }
    }

    /**
     * Loads the next page of the collection (a retry hides the retry state first); a failure with
     * nothing shown yet shows it. The parent page hears of both.
     */
    private suspend fun loadMusicData(isRetry: Boolean) {
        // Returns quietly when there is no config, no fetcher, no collection id or a load already
        // running.
        val fetcher = MusicModule.getInstance().getMusicModuleConfig()?.musicFetcher ?: return
        val id = collectionId ?: return
        if (isLoading) return
        isLoading = true
        // A retry first hides the retry state and shows the content.
        if (isRetry) showContent()
        try {
            // Bridges the callback-based fetcher into this coroutine: onSuccess resumes with the
            // response, and onFailure throws the NetException here, which the catch below handles.
            val response = suspendCancellableCoroutine<MusicListResponse> { cont ->
                fetcher.fetchMusicList(MusicListRequest(id, pageIndex, pageSize), object : IFetchListener<MusicListResponse> {
                    override fun onSuccess(data: MusicListResponse) = cont.resume(data)

                    override fun onFailure(exception: NetException) = cont.resumeWithException(exception)
                })
            }
            // Example: the first success sent page 1 and moves to 2; a failure leaves the index at
            // 1.
            pageIndex++
            refreshMusicData(MusicListModel(response.data, response.hasMore))
            bindRecyclerEvent()
            (parentFragment as? ILoadMusicListState)?.onFetchMusicListCompleted()
        } catch (e: NetException) {
            // The retry view appears only when no rows exist, so a failure on a later page keeps
            // the rows already loaded.
            if (musicListAdapter.itemCount == 0) showRetry()
            (parentFragment as? ILoadMusicListState)?.onFetchMusicListFailed(e)
        } finally {
            // Runs on success, failure and cancellation, so isLoading cannot stay set and block
            // later loads.
            isLoading = false
        }
    }

    private fun refreshMusicData(data: MusicListModel) {
        pageData = data
        musicListAdapter.setHasMore(data.hasMore)
        // Appends rather than replaces, so pages pile up in request order.
        musicListAdapter.append(data.list)
    }

    override fun provideMusicListAdapter(): BaseMusicListAdapter? {
        return musicListAdapter
    }

    override fun requestScroll(position: Int) {
        val recyclerView = recyclerView ?: return
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Scrolls only when position is before the first visible row or after the last.
        if (layoutManager.findFirstVisibleItemPosition() > position ||
            layoutManager.findLastVisibleItemPosition() < position
        ) {
            // Example: with rows 3 to 8 visible, position 10 scrolls and position 5 does not.
            recyclerView.smoothScrollToPosition(position)
        }
    }


    override fun onDestroy() {
        // Cancelling the Job ends a suspended fetch with a CancellationException; the finally
        // block still resets isLoading.
        coroutineContext[Job]?.cancel()
        super.onDestroy()
        // Detaches the helper from the RecyclerView and drops its callback.
        recyclerEventHelper.setRecyclerView(null)
        recyclerEventHelper.setOnVisibleCallback(null)
    }

    private fun bindRecyclerEvent() {
        if (!hasBindRecyclerView) {
            // Posted to the main looper, so the helper is attached on a later turn than the append
            // just made; the flag is set only when that turn runs.
            handler.post {
                recyclerEventHelper.setRecyclerView(recyclerView)
                recyclerEventHelper.setOnVisibleCallback(visibleListener)
                hasBindRecyclerView = true
            }
        }
    }

}
