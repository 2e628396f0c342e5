/*
 * Supplies a ViewPager2 with one page per entry of tabList, in list order. When a page needs a
 * fragment, the view model's getFragmentByType supplies it for the tab type at that position.
 */
package com.talnenor.ui.gallery.data

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenor.ui.gallery.viewmodel.GalleryPickerViewModel

class TabFragmentPagerAdapter(
    private val tabList: List<TabType>,
    activity: FragmentActivity,
    val galleryPickerViewModel: GalleryPickerViewModel
) : FragmentStateAdapter(activity) {
    override fun getItemCount() = tabList.size

    override fun createFragment(position: Int): Fragment {
        return galleryPickerViewModel.getFragmentByType(tabList[position])
    }

}
