/*
 * Backs a list of album categories, taking each row's label from galleryDataViewModel.disPlayPath
 * and asking the view model for the first media item and item count of the pathSet entry at the
 * same position. getView inflates a row or reuses one, then fills in the label, the count and a
 * thumbnail loaded with Glide. disPlayPath and pathSet are read by the same index, so they must
 * line up.
 */
package com.talnenor.ui.gallery.album.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talnenor.ui.R
import com.talnenor.ui.gallery.album.model.TitleMediaType
import com.talnenor.ui.gallery.viewmodel.GalleryDataViewModel

class CategoryListAdapter(private val galleryDataViewModel: GalleryDataViewModel, private val context: Context) : BaseAdapter() {

    override fun getCount(): Int {
        // The row count comes only from disPlayPath, so pathSet needs at least as many entries for
        // getView to index it.
        return galleryDataViewModel.disPlayPath.size
    }

    override fun getItem(position: Int): String {
        return galleryDataViewModel.disPlayPath[position]
    }

    override fun getItemId(position: Int): Long {
        // The position serves as the row id.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewHolder: ViewHolder
        var view = convertView
        if (view == null) {
            view = View.inflate(context, R.layout.category_list_item, null)
            viewHolder =
                ViewHolder()
            viewHolder.categoryString = view.findViewById(R.id.categoryString)
            viewHolder.categoryFirstPic = view.findViewById(R.id.categoryFirstPic)
            viewHolder.categoryMaterialsCount = view.findViewById(R.id.categoryMaterialsCount)
            view.tag = viewHolder
        }

        // This query runs with TYPE_ALL on every bind. The pair's first value is the Glide image
        // source and its second is the shown count.
        val galleryMaterialData =
            galleryDataViewModel.getFirstGalleryMaterialData(
                TitleMediaType.TYPE_ALL,
                context,
                galleryDataViewModel.pathSet[position]
            )

        //  设置显示类别字符串(如视频）
        val categoryString = view!!.findViewById<TextView>(R.id.categoryString)
        val displayPath: String = galleryDataViewModel.disPlayPath[position]
        categoryString.text = displayPath

        //  设置显示类别的（素材）数量
        val categoryMaterialsCount = view.findViewById<TextView>(R.id.categoryMaterialsCount)
        // The second value is converted with toInt before it is turned into text.
        categoryMaterialsCount.text = galleryMaterialData.second.toInt().toString()

        //设置显示类别中的第一个素材图片
        val categoryFirstPic =  view.findViewById<ImageView>(R.id.categoryFirstPic)
        // Glide ties the load to the context and replaces any load still pending on a reused row's
        // ImageView.
        Glide.with(context).load(galleryMaterialData.first).into(categoryFirstPic)

        return view
    }

    /**
     * Holds the three row views, set once when the row is inflated.
     */
    class ViewHolder {
        lateinit var categoryFirstPic: ImageView
        lateinit var categoryString: TextView
        lateinit var categoryMaterialsCount: TextView
    }

}
