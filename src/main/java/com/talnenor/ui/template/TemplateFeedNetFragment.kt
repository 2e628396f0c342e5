/*
 * Shows template categories as tabs over a ViewPager, filled by a TemplateNetModel held at
 * activity scope. The adapter and TabLayout are wired first, and then the model's categoryList is
 * observed. Each emission is passed to the adapter and decides which of three views is visible:
 * the pager, a retry layout or a "no category" text. Back and retry click handlers are attached in
 * onStart, and a retry reloads through the model so that its result comes back through the same
 * observer.
 */
package com.talnenor.ui.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.talnenor.ui.R
import com.talnenor.ui.exten.fastMain
import com.talnenor.ui.template.view.TemplatePagerAdapter
import com.talnenor.ui.template.viewmodel.TemplateNetModel
import com.talnenor.ui.template.viewmodel.TemplateNetViewModelFactory
import com.google.android.material.tabs.TabLayout

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class TemplateFeedNetFragment : Fragment(), CoroutineScope {
    private lateinit var templatePagerAdapter: TemplatePagerAdapter
    private lateinit var templateNetModel: TemplateNetModel
    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the other coroutines started
     * in this scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + fastMain

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(requireContext())
            .inflate(R.layout.activity_template_feed_net, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initComponent, because the observer calls templatePagerAdapter,
        // a lateinit that would throw if it were not yet assigned.
        initView()
        initComponent()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run again after the fragment stops, but setOnClickListener replaces any
        // earlier handler, so clicks do not pile up.
        initListener()
    }

    private fun initView() {
        templatePagerAdapter = TemplatePagerAdapter(childFragmentManager)
        val categoryViewPager = this.requireView().findViewById<ViewPager>(R.id.categoryViewPager)
        categoryViewPager.adapter = templatePagerAdapter
        val tabLayout = this.requireView().findViewById<TabLayout>(R.id.tabCategory)
        // setupWithViewPager builds the tabs from the adapter's pages and keeps the selected tab
        // and the current page in step.
        tabLayout.setupWithViewPager(requireView().findViewById(R.id.categoryViewPager))
    }

    private fun initComponent() {
        // Because the model is scoped to the activity, it outlives this fragment's view and is the
        // same instance as in other fragments of that activity.
        templateNetModel = ViewModelProviders.of(
            requireActivity(),
            TemplateNetViewModelFactory(requireActivity().application)
        ).get(TemplateNetModel::class.java)

        // Observed with this fragment's view as lifecycle owner, not the activity.
        templateNetModel.categoryList.observe(viewLifecycleOwner) {
            // The adapter is updated first, even when the load failed, and only then is the
            // visible view chosen.
            templatePagerAdapter.updateItems(it)

            // The load flag takes priority over the list contents. A failed load shows retry, a
            // successful load with no items shows the text, and a successful load with, say, three
            // categories shows the pager.
            if (!templateNetModel.isLoadSuccess) {
                requireView().findViewById<ViewPager>(R.id.categoryViewPager).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.retryLayout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.noCategoryTv).visibility = View.GONE
            } else if (it.isEmpty()) {
                requireView().findViewById<ViewPager>(R.id.categoryViewPager).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.retryLayout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noCategoryTv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ViewPager>(R.id.categoryViewPager).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.retryLayout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noCategoryTv).visibility = View.GONE
            }
        }
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<Button>(R.id.retryBtn).setOnClickListener {
            // The retry button only starts the reload, and the view switch happens later when
            // categoryList emits again.
            templateNetModel.loadCategoryList()
        }
    }
}
