/*
 * Shows a sticker picker panel backed by the activity's shared PreviewViewModel. On view creation
 * it wires the confirm and start buttons and asks ResManager's sticker fetcher for sticker pages.
 * On success it builds one StickerListFragment per page inside a ViewPager with tabs. A selection
 * on any page posts a StickerSelectedModel to the view model and clears the other pages, so one
 * selection shows at a time. DefaultCameraValue supplies a page and item to preselect, and the
 * reset icon clears it.
 */
package com.dalrivio.verecorder.record.demo.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.LiveDataBus
import com.dalrivio.verecorder.record.demo.DefaultCameraValue
import com.dalrivio.verecorder.record.demo.PreviewViewModel
import com.dalrivio.verecorder.record.demo.StickerSelectedModel
import com.dalrivio.verecorder.record.demo.adapter.FragmentVPAdapter
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.dalrivio.verecorder.record.demo.struct.RecordMode
import com.dalrivio.verecorder.record.utils.ToastUtils
import com.volcengine.ck.res.ResManager
import com.volcengine.ck.res.bean.StickerItem
import com.volcengine.ck.res.bean.StickerPageInfo
import java.io.File

class TabStickerFragment : Fragment() {
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var icStickerReset:ImageView
    private lateinit var bottomStart:View
    /**
     * Pages in tab order, rebuilt by initViewPager; the selection callbacks and the reset icon
     * iterate this same list, so they always act on the current pages.
     */
    private val mFragments: MutableList<StickerListFragment> = ArrayList()
    private lateinit var previewViewModel: PreviewViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.recorder_fragment_identify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setBackgroundColor(ActivityCompat.getColor(requireContext(), R.color.transparent))

        previewViewModel = requireActivity().getPreviewViewModel()
        // Modes other than VIDEO and PIC leave the start button's background unchanged.
        previewViewModel.recordMode.observe(viewLifecycleOwner){
            if (it == RecordMode.VIDEO) {
                bottomStart.setBackgroundResource(R.drawable.bt_video_selector)
            }else if (it == RecordMode.PIC){
                bottomStart.setBackgroundResource(R.drawable.bt_pic_selector)
            }
        }

        viewPager = view.findViewById(R.id.vp_identify)
        tabLayout = view.findViewById(R.id.tl_identify)
        icStickerReset = view.findViewById<ImageView>(R.id.ic_sticker_reset)
        view.findViewById<View>(R.id.tv_reset).visibility = View.GONE
        view.findViewById<View>(R.id.iv_ok)
            .setOnClickListener { previewViewModel.panelCloseEvent.value = true }
        bottomStart = view.findViewById<View>(R.id.bottom_start)
        bottomStart
            .setOnClickListener {
                // Start closes the panel with false, then broadcasts "start" on the LiveDataBus
                // "start" channel for whoever begins capture.
                previewViewModel.panelCloseEvent.value = false
                LiveDataBus.getInstance().with<String>("start", String::class.java).postValue("start") }
        // The success callback builds the pages; on failure only codes -1, -2, -3, -4 and -6 show
        // a toast, any other code is silently ignored, and the message s is not used.
        ResManager.getStickerFetcher().getStickerList(
                { list -> initViewPager(list) },
                { code, s ->
                    when (code) {
                        -2 -> ToastUtils.show(requireContext().getString(R.string.network_needed))
                        -1 -> ToastUtils.show(requireContext().getString(R.string.resource_download_fail))
                        -3 -> ToastUtils.show(requireContext().getString(R.string.file_check_fail))
                        -4 -> ToastUtils.show(requireContext().getString(R.string.unzip_fail))
                        -6 -> ToastUtils.show(requireContext().getString(R.string.file_not_prepared))
                    }
                }
            )
    }

    private fun initViewPager(list: List<StickerPageInfo>) {
        val mTabList: MutableList<String> = ArrayList()
        // Clearing first means a repeated fetch replaces the pages instead of appending
        // duplicates.
        mFragments.clear()
        list.forEachIndexed { index, pageInfo ->

            mTabList.add(pageInfo.title)
            val fragment = StickerListFragment()
            // Only the page at autoSelectPage gets arguments, and only if an item index is set;
            // for example, page 1 and index 3 gives the second fragment autoSelectIndex=3, while
            // index -1 preselects nothing.
            if (DefaultCameraValue.autoSelectPage == index && DefaultCameraValue.autoSelectIndex != -1){
                val bundle = Bundle()
                //传入Bundle数据
                bundle.putInt("autoSelectIndex", DefaultCameraValue.autoSelectIndex)
                fragment.setArguments(bundle)
                Log.d("sadsadasas","asdadasda-arguments->"+DefaultCameraValue.autoSelectIndex)
            }
            // A null item posts no event, but the other pages are still reset; the clicked
            // fragment keeps its own state.
            fragment.adapterStickerSelectedAction = { item: StickerItem?, fragment: StickerListFragment ->
                item?.let { previewViewModel.stickerSelectedEvent.value = StickerSelectedModel(File(it.resPath), it.title, it.stickerId) }

                mFragments.forEach {
                    if (it!= fragment) it.resetStatus()
                } }

            fragment.setData(pageInfo.list)
            mFragments.add(fragment)
        }
        // Titles and fragments are filled in the same loop, so tab i always labels fragment i.
        val adapter = FragmentVPAdapter(childFragmentManager, mFragments, mTabList)
        viewPager.setAdapter(adapter)
        // Keeping every page offscreen keeps each fragment alive, so resetStatus calls reach pages
        // not being shown.
        viewPager.offscreenPageLimit = mFragments.size
        tabLayout.setupWithViewPager(viewPager)

        icStickerReset.setOnClickListener {
            // Clears the stored preselection and posts a null sticker, then unselects every page.
            DefaultCameraValue.resetValue()
            previewViewModel.stickerSelectedEvent.value = null

            mFragments.forEach {
                it.resetStatus()
            }

        }

        // Opens the preselected page; -1 means no preselection, and the pager stays on the first
        // tab.
        if (DefaultCameraValue.autoSelectPage != -1){
            viewPager.currentItem = DefaultCameraValue.autoSelectPage
            Log.d("sadsadasas","asdadasda-currentItem->"+viewPager.currentItem)
        }
        Log.d("sadsadasas","asdadasda-6666-pageIndex-index->"+DefaultCameraValue.autoSelectPage+"---"+DefaultCameraValue.autoSelectIndex)
    }

}
