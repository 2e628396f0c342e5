/*
 * The online music page. It asks the configured fetcher for collections and builds one tab page
 * per collection in a ViewPager linked to a TabLayout. Fetcher replies are posted to the main
 * thread through mainHandler before they touch views. Sub-pages report their load results through
 * ILoadMusicListState, and failures show the exception message as a toast.
 */
package com.ss.ugc.android.editor.components.music.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.ss.ugc.android.editor.base.data.MusicCollectionsResponse
import com.ss.ugc.android.editor.base.fragment.BaseFragment
import com.ss.ugc.android.editor.base.fragment.FragmentHelper
import com.ss.ugc.android.editor.base.network.IFetchListener
import com.ss.ugc.android.editor.base.network.NetException
import com.ss.ugc.android.editor.base.view.CustomViewPager
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.music.MusicModule
import com.ss.ugc.android.editor.core.utils.Toaster

/**
 * The online music page: one tab per collection the music fetcher names, each a
 * [MusicListFragment]; the close button closes the page.
 */
class OnlineMusicFragment : BaseFragment(), ILoadMusicListState {

    /**
     * Used to move fetcher callbacks onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getContentView(): Int = R.layout.layout_music_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_ok).setOnClickListener {
            FragmentHelper().closeFragment(this)
        }
        // Without a module config, no collections are fetched and only the close button works.
        val config = MusicModule.getInstance().getMusicModuleConfig() ?: return
        view.findViewById<CustomViewPager>(R.id.viewpager).setDisableSwiping(config.disableSwiping)
        config.musicFetcher?.fetchMusicCollections(object : IFetchListener<MusicCollectionsResponse> {
            override fun onSuccess(data: MusicCollectionsResponse) {
                // Skipped when the fragment has already been removed, for example closed before
                // the reply came.
                mainHandler.post { if (isAdded) showCollections(data) }
            }

            override fun onFailure(exception: NetException) {
                mainHandler.post { onFetchMusicListFailed(exception) }
            }
        })
    }

    private fun showCollections(data: MusicCollectionsResponse) {
        val pages: List<Fragment> = data.collections.map { MusicListFragment.newInstance(it, it.name) }
        val pager = view?.findViewById<CustomViewPager>(R.id.viewpager) ?: return
        // Keeps every page alive so each keeps its loaded rows; with 4 collections the limit is 4,
        // and with none it is 1.
        pager.offscreenPageLimit = maxOf(1, pages.size)
        // With this behavior only the visible page is resumed; the others stay started.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = pages[position]

            override fun getCount(): Int = pages.size

            override fun getPageTitle(position: Int): CharSequence = data.collections[position].name
        }
        // The tabs are built from getPageTitle, so each tab shows its collection's name.
        view?.findViewById<TabLayout>(R.id.tab_text)?.setupWithViewPager(pager)
    }

    /**
     * A successful load needs no action at this level.
     */
    override fun onFetchMusicListCompleted() {
    }

    override fun onFetchMusicListFailed(ex: NetException) {
        // A null message shows an empty toast.
        Toaster.show(ex.message ?: "")
    }
}
