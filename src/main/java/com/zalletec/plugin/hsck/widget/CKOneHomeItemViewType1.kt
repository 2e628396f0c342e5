/*
 * Provides a FrameLayout that shows an icon and a title, both taken from XML attributes when the
 * view is built. The init block reads the icon, name and item_enable flag from a styled attribute
 * array, then inflates its layout into itself and finds the image and title views. The title is
 * white when item_enable is true and white_30 when it is false. The two public setters can later
 * replace the icon or the title color, and they do nothing if the matching view was not found.
 */
package com.zalletec.plugin.hsck.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalletec.plugin.hs.R

class CKOneHomeItemViewType1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var homeItemImg: ImageView? = null

    private var homeItemTitleTxt: TextView? = null

    init {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.CKOneHomeItemViewType1
        )
        val icon: Drawable?
        var name: String
        val itemEnable: Boolean
        // All three values are read before the array is recycled, because a recycled array must
        // not be read; the finally block recycles it even if a getter throws.
        try {
            icon = array.getDrawable(R.styleable.CKOneHomeItemViewType1_icon)
            name = array.getString(R.styleable.CKOneHomeItemViewType1_name).orEmpty()
            // When the attribute is absent the item counts as enabled, so the title keeps the
            // white color.
            itemEnable = array.getBoolean(R.styleable.CKOneHomeItemViewType1_item_enable, true)
        } finally {
            array.recycle()
        }
        // Inflating with this as the parent attaches the layout's children here, so the
        // findViewById calls below can only find them after this step.
        View.inflate(context, R.layout.ckone_home_item_view_type1, this)
        homeItemImg = findViewById<ImageView>(R.id.home_item_image)
        homeItemTitleTxt = findViewById<TextView>(R.id.home_item_title)
        // If the layout has no title view, the name and color are skipped without error.
        if (homeItemTitleTxt != null) {
            homeItemTitleTxt!!.text = name
            if (itemEnable) {
                homeItemTitleTxt!!.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            } else {
                homeItemTitleTxt!!.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white_30
                    )
                )
            }
        }
        // The icon is null when the attribute is not set, and the image view is then left with no
        // drawable.
        homeItemImg?.setImageDrawable(icon)
    }

    fun setHomeItemImageDrawable(drawable: Drawable){
        homeItemImg?.setImageDrawable(drawable)
    }

    fun setHomeItemTextColor(color: Int){
        homeItemTitleTxt?.setTextColor(color)
    }
}
