/*
 * One page of custom music, loaded page by page from the configured music fetcher into an
 * OnlineMusicListAdapter. loadData launches a fetch with the current pageIndex. On success
 * pageIndex advances and rows are appended; on failure the retry view shows only if the list is
 * empty. Both outcomes are reported to the parent when it implements ILoadMusicListState.
 * requestGeneration tags each request so a new search discards replies to older ones.
 */
package com.ss.ugc.android.editor.components.music.fragment

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.ss.ugc.android.editor.base.data.MusicItem
import com.ss.ugc.android.editor.base.fragment.FragmentHelper
import com.ss.ugc.android.editor.base.listener.IItemClickListener
import com.ss.ugc.android.editor.base.monitior.ReportUtils
import com.ss.ugc.android.editor.base.music.IMusicFetcher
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A page of the music fetcher's custom lists ([IMusicFetcher.TYPE_LOCAL], or
 * [IMusicFetcher.TYPE_SEARCH] with a search box whose text is the request's value). Using a piece
 * of music posts it on "key_add_audio" and closes the music page, as the collection lists do.
 */
internal class MusicSubFragment : BaseMusicListFragment(), IScrollRequest, CoroutineScope {
    /**
     * Main dispatcher plus this fragment's own Job, which onDestroy cancels.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    /**
     * Lazy because arguments can be read only after newInstance has set them; requireArguments
     * throws when none were set.
     */
    private val config by lazy {
        requireArguments().getSerializable(ARG_CONFIG) as IMusicFetcher.MusicSubConfig
    }
    /**
     * Pages start at 1; each successful reply moves to the next page.
     */
    private var pageIndex = 1
    /**
     * Increased on each search so callbacks from earlier requests can tell they are stale.
     */
    private var requestGeneration = 0
    private val pageSize = 20
    /**
     * Falls back to 20 when there is no module config.
     */
    private val maxSelectMusicCount =
        MusicModule.getInstance().getMusicModuleConfig()?.maxSelectMusicCount ?: 20

    /**
     * Lazy, so every provideMusicListAdapter call, including the one in onDestroyView, returns
     * this same instance.
     */
    private val musicListAdapter by lazy {
        OnlineMusicListAdapter(
        MusicItemViewConfig.Builder()
            .setIsLocalMusic(config.type == IMusicFetcher.TYPE_LOCAL)
            .setEnableMusicWave(true)
            .setUsePlayIcon(true)
            .setPlaceHolderDrawable(R.drawable.editor_component_music_item_icon)
            .build(),
        object : IItemClickListener<MusicItem> {
            override fun onItemClick(item: MusicItem, position: Int) {
                ReportUtils.doReport(
                    "video_edit_audio_click",
                    mutableMapOf("audio_id" to item.id.toString(), "audio_name" to item.title)
                )
            }
        },
        this
        ) { item -> useMusic(item) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addOnScrollListener(MusicScrollListener(this))
        if (config.type == IMusicFetcher.TYPE_SEARCH) {
            view.findViewById<EditText>(R.id.music_search).apply {
                visibility = View.VISIBLE
                // Returns false for other editor actions so they keep their default handling; a
                // search returns true.
                setOnEditorActionListener { v, actionId, _ ->
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
                    config.value = v.text.toString()
                    // The search starts from a clean state: the old request is marked stale,
                    // isLoading is cleared so it can't block the new load, the list restarts at
                    // page 1 and the old rows are cleared.
                    requestGeneration++
                    isLoading = false
                    pageIndex = 1
                    musicListAdapter.clear()
                    loadData(false)
                    true
                }
            }
        }
        loadData(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    override fun provideMusicListAdapter(): BaseMusicListAdapter = musicListAdapter

    override fun loadData(isRetry: Boolean) {
        // A request is already running; the scroll listener can call this several times.
        if (isLoading) return
        // Without a fetcher nothing is requested and isLoading stays false.
        val fetcher = MusicModule.getInstance().getMusicModuleConfig()?.musicFetcher ?: return
        isLoading = true
        // Captures the generation this request belongs to.
        val generation = requestGeneration
        // A retry hides the retry view and shows the list again before the new request.
        if (isRetry) showContent()
        launch {
            fetcher.fetchCustomMusic(
                IMusicFetcher.MusicCustomRequest(config, pageIndex, pageSize),
                object : IFetchListener<IMusicFetcher.MusicCustomResponse> {
                    override fun onSuccess(data: IMusicFetcher.MusicCustomResponse) {
                        // A search began after this request, so its rows would belong to the old
                        // query.
                        if (generation != requestGeneration) return
                        isLoading = false
                        // A successful page 1 makes the next request ask for page 2.
                        pageIndex++
                        musicListAdapter.setHasMore(data.hasMore)
                        // A null list appends nothing.
                        musicListAdapter.append(data.data.orEmpty())
                        (parentFragment as? ILoadMusicListState)?.onFetchMusicListCompleted()
                    }

                    override fun onFailure(exception: NetException) {
                        if (generation != requestGeneration) return
                        isLoading = false
                        // Rows already loaded stay visible when a later page fails; only an empty
                        // list switches to the retry view.
                        if (musicListAdapter.itemCount == 0) showRetry()
                        (parentFragment as? ILoadMusicListState)?.onFetchMusicListFailed(exception)
                    }
                })
        }
    }

    override fun requestScroll(position: Int) {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        // Scrolls only when the row is off screen: with rows 3 to 9 visible, picking 10 scrolls
        // and picking 5 does not.
        if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition()) {
            recyclerView?.smoothScrollToPosition(position)
        }
    }

    private fun useMusic(item: MusicItem) {
        // When ReportUtils' count equals the limit, a toast is shown and nothing is added.
        if (ReportUtils.getMusicCnt() == maxSelectMusicCount) {
            Toaster.show(R.string.max_add_count)
            return
        }
        // The file is there only after MusicDownloader has finished; otherwise a toast names the
        // title.
        val path = MusicDownloader.getDownloadedPath(item)
        if (FileUtil.isFileExist(path)) {
            LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java)
                .postValue(SelectedMusicInfo(title = item.title, path = path!!))
        } else {
            Toaster.show("[${item.title}] audio file path is not exist.")
        }
        // The parent music page closes whether or not the audio was posted.
        parentFragment?.let { FragmentHelper().closeFragment(it) }
    }

    companion object {
        private const val ARG_CONFIG = "music_sub_config"

        /**
         * The page type is stored in the arguments as a fresh MusicSubConfig that config reads
         * lazily.
         */
        fun newInstance(type: Int): MusicSubFragment = MusicSubFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_CONFIG, IMusicFetcher.MusicSubConfig(type)) }
        }
    }
}
