/*
 * Feeds the category pager one TemplateListFragment per category; only the page on screen is
 * resumed.
 */
package com.talnenor.ui.template.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talnenor.solution.template.model.TemplateCategory

/**
 * One page of templates per category, titled with the category name.
 */
class TemplatePagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val items = ArrayList<TemplateCategory>()

    /**
     * Replaces the whole list, and the pager then asks getCount again.
     */
    fun updateItems(list: List<TemplateCategory>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    /**
     * Called only when a page needs a new fragment; the category goes in through newInstance's
     * arguments.
     */
    override fun getItem(position: Int): Fragment = TemplateListFragment.newInstance(items[position])

    override fun getPageTitle(position: Int): CharSequence = items[position].name
}
