/*
 * Shows a two-tab pager of MusicSubFragment pages, with a loading dialog from view creation until
 * a music list fetch is reported as finished or failed through ILoadMusicListState. Either
 * callback only dismisses the dialog. The confirm icon posts "finishDefaultMusic", which
 * DefaultMusicActivity observes to finish itself, and also closes this fragment through
 * FragmentHelper.
 */
package com.ss.ugc.android.editor.components.music.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.ss.ugc.android.editor.base.fragment.BaseFragment
import com.ss.ugc.android.editor.base.fragment.FragmentHelper
import com.ss.ugc.android.editor.base.network.NetException
import com.ss.ugc.android.editor.base.view.CustomViewPager
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.music.MusicModule
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.volcengine.ckbase.widget.LoadingDialog

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class DefaultMusicFragment : BaseFragment(), CoroutineScope, ILoadMusicListState {

    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    override fun getContentView(): Int {
        return R.layout.layout_music_fragment
    }

    private var loadingDialog: LoadingDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initVP()
        // Shown after the pager is built; only the two ILoadMusicListState callbacks dismiss it.
        showLoading()
    }

    private fun showLoading() {
        // One dialog is kept and reused, so repeated calls show the same dialog instead of
        // stacking new ones.
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog(requireContext())
        }
        loadingDialog?.show()
    }

    private fun initVP() {
        view?.findViewById<ImageView>(R.id.iv_ok)?.setOnClickListener {
            LiveDataBus.getInstance().with("finishDefaultMusic", Boolean::class.java).postValue(true)
            FragmentHelper().closeFragment(this@DefaultMusicFragment)
        }
        // With no module config, swiping stays enabled.
        val disableSwiping = MusicModule.getInstance().getMusicModuleConfig()?.disableSwiping ?: false

        val fragments: List<Fragment> =
            listOf(
                MusicSubFragment.newInstance(1),
                MusicSubFragment.newInstance(2)
            )

        val pages = listOf(
            getString(R.string.ck_online_music_local_music),
            getString(R.string.ck_online_music_search_music)
        )

        val viewPager =
            view?.findViewById<CustomViewPager>(R.id.viewpager)
        // With two pages, a limit of 2 keeps both pages alive, so switching tabs does not recreate
        // them.
        viewPager?.offscreenPageLimit = fragments.size
        viewPager?.setDisableSwiping(disableSwiping)
        // Fragments and titles are paired by index: position 0 is page 1 with the first title,
        // position 1 is page 2 with the second.
        viewPager?.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): CharSequence = pages[position]
        }
        // The tabs take their labels from getPageTitle above.
        viewPager?.let { view?.findViewById<TabLayout>(R.id.tab_text)?.setupWithViewPager(it) }

    }

    override fun onFetchMusicListCompleted() {
        loadingDialog?.dismiss()
    }

    /**
     * The exception is not shown to the user here; the dialog is only closed.
     */
    override fun onFetchMusicListFailed(ex: NetException) {
        loadingDialog?.dismiss()
    }

}
