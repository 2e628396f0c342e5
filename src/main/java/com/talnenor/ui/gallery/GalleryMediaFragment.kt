/*
 * Shows one picker tab as a four-column grid of thumbnails, drawn from the activity's shared
 * GalleryPickerViewModel. The tab's type comes from the fragment arguments. The grid is refilled
 * when the chosen folder changes and redrawn when the picked list changes. A tap passes the media
 * to the view model's pick, and the resulting update comes back through that picked observer.
 */
package com.talnenor.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnenor.ui.R
import com.talnenor.ui.gallery.album.model.MediaData
import com.talnenor.ui.gallery.data.TabType
import com.talnenor.ui.gallery.viewmodel.GalleryPickerViewModel

/**
 * One tab of the picker: the media of its type (in the chosen folder) in a grid; a tap picks or
 * takes back.
 */
class GalleryMediaFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_gallery_media_template, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so every tab sees the same picked list and folder.
        val viewModel = ViewModelProvider(requireActivity()).get(GalleryPickerViewModel::class.java)
        // Requires the argument that newInstance writes; a fragment created any other way fails
        // here.
        val type = TabType.valueOf(requireArguments().getString(ARG_TYPE)!!)
        val adapter = MediaAdapter(viewModel.getData(type), viewModel)
        view.findViewById<RecyclerView>(R.id.mediaGrid).apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            this.adapter = adapter
        }
        viewModel.picked.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        // Observing delivers the current folder at once, so the grid is also refiltered right
        // after creation.
        viewModel.folder.observe(viewLifecycleOwner) {
            adapter.data = viewModel.getData(type)
            adapter.notifyDataSetChanged()
        }
    }

    private class MediaAdapter(var data: List<MediaData>, val viewModel: GalleryPickerViewModel) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_media_template, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val media = data[position]
            // The item layout's root must be an ImageView.
            val thumb = holder.itemView as ImageView
            Glide.with(thumb).load(media.uri).into(thumb)
            // picked starts as an empty list and pick never sets null, so the !! holds; selection
            // shows through the view's selected state.
            thumb.isSelected = media in viewModel.picked.value!!
            thumb.setOnClickListener { viewModel.pick(media) }
        }

        override fun getItemCount() = data.size
    }

    companion object {
        private const val ARG_TYPE = "tab_type"

        fun newInstance(type: TabType) = GalleryMediaFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type.name) }
        }
    }
}
