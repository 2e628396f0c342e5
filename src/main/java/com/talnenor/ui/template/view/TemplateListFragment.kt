/*
 * Shows one category's templates from the activity-scoped TemplateNetModel, rebuilding the
 * category from its arguments. The list's observer replaces the adapter's items with the
 * accumulated list. It then shows either the list or the retry view, depending on whether the
 * category is in failedLists. Scrolling to the bottom and the retry button both call loadNextPage.
 * A tap starts the picker from the activity, so its result arrives there rather than in this
 * fragment.
 */
package com.talnenor.ui.template.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnenor.solution.template.model.TemplateCategory
import com.talnenor.solution.template.model.TemplateItem
import com.talnenor.ui.R
import com.talnenor.ui.cut.preview.REQUEST_CODE_PICKER
import com.talnenor.ui.gallery.GalleryCutPickerActivity
import com.talnenor.ui.template.viewmodel.TemplateNetModel
import com.talnenor.ui.template.viewmodel.TemplateNetViewModelFactory

/**
 * The templates of one category, by cover and title, a page more each time the list reaches its
 * end; a failed load shows the retry button. A tap opens the media picker for the template.
 */
class TemplateListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list_template, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing name becomes empty; the id is what the model keys its lists by.
        val category = TemplateCategory(requireArguments().getInt(ARG_ID), requireArguments().getString(ARG_NAME) ?: "")
        // Started on the activity, whose onActivityResult checks for REQUEST_CODE_PICKER.
        val adapter = TitleAdapter { item ->
            requireActivity().startActivityForResult(GalleryCutPickerActivity.createIntent(requireContext(), item), REQUEST_CODE_PICKER)
        }
        // One model serves the whole activity, so every category page shares it, with each list
        // stored under its category id.
        val model = ViewModelProviders.of(requireActivity(), TemplateNetViewModelFactory(requireActivity().application))
            .get(TemplateNetModel::class.java)
        val list = view.findViewById<RecyclerView>(R.id.templateList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
            // Also called after each layout, so a first page shorter than the screen asks the next.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Can be called on every scroll event: loadNextPage returns at once while a
                    // page is loading or after the server reports no more pages.
                    if (!recyclerView.canScrollVertically(1)) model.loadNextPage(category)
                }
            })
        }
        val retry = view.findViewById<View>(R.id.listRetryLayout)
        // A failed load keeps its cursor, so retry asks for the same page again.
        view.findViewById<View>(R.id.listRetryBtn).setOnClickListener { model.loadNextPage(category) }
        // The first call for a category creates its list and starts loading page one. A failed
        // load also sets the list, so this observer runs and shows the retry view.
        model.templateList(category).observe(viewLifecycleOwner) {
            adapter.update(it)
            val failed = category.id in model.failedLists
            retry.visibility = if (failed) View.VISIBLE else View.GONE
            list.visibility = if (failed) View.GONE else View.VISIBLE
        }
    }

    private class TitleAdapter(private val onClick: (TemplateItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<TemplateItem>()

        /**
         * Each emission holds the whole list so far, so the content is replaced rather than
         * appended.
         */
        fun update(list: List<TemplateItem>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_title_template, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.templateTitle).text = items[position].title
            val cover = holder.itemView.findViewById<ImageView>(R.id.templateCover)
            Glide.with(cover).load(items[position].cover?.url).into(cover)
            holder.itemView.setOnClickListener { onClick(items[position]) }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        private const val ARG_ID = "category_id"
        private const val ARG_NAME = "category_name"

        /**
         * The category travels in the arguments so the fragment can be recreated from its saved
         * state.
         */
        fun newInstance(category: TemplateCategory) = TemplateListFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_ID, category.id)
                putString(ARG_NAME, category.name)
            }
        }
    }
}
