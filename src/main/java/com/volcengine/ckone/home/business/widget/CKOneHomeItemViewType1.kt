/*
 * Builds a tile that pairs an image with a title, set up from the XML attributes icon, name and
 * item_enable. The attributes are read and recycled first. Then the layout is inflated into this
 * FrameLayout, and both child views are kept in fields so the two setters can change the picture
 * or the title colour after construction.
 */
package com.volcengine.ckone.home.business.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.volcengine.ckone.home.R

class CKOneHomeItemViewType1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    private var mHomeItemImg: ImageView? = null
    private var mHomeItemTitle: TextView? = null

    init {
        var icon: Drawable? = null
        var name = ""
        var enable = true
        // The TypedArray is recycled in the finally block, so it is returned to the pool even if
        // reading an attribute throws.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CKOneHomeItemViewType1)
        try {
            icon = attributes.getDrawable(R.styleable.CKOneHomeItemViewType1_icon)
            // A missing name attribute gives an empty title rather than null.
            name = attributes.getString(R.styleable.CKOneHomeItemViewType1_name) ?: ""
            // When item_enable is absent the tile counts as enabled.
            enable = attributes.getBoolean(R.styleable.CKOneHomeItemViewType1_item_enable, true)
        } finally {
            attributes.recycle()
        }

        inflate(context, R.layout.ckone_home_item_view_type1, this)
        mHomeItemImg = findViewById(R.id.home_item_image)
        mHomeItemTitle = findViewById(R.id.home_item_title)

        mHomeItemTitle?.let {
            it.text = name
            // Enabled tiles get the white title colour and disabled ones get white_30. Only the
            // colour changes; clicks are not blocked here.
            if (enable) {
                mHomeItemTitle?.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                mHomeItemTitle?.setTextColor(ContextCompat.getColor(context, R.color.white_30))
            }
        }

        // If no icon attribute was given, icon is null and the image view is left without a
        // drawable.
        mHomeItemImg?.setImageDrawable(icon)
    }

    /**
     * Does nothing if the image view was not found in the inflated layout.
     */
    fun setHomeItemImageDrawable(drawable: Drawable) {
        mHomeItemImg?.setImageDrawable(drawable)
    }

    fun setHomeItemTextColor(color: Int) {
        mHomeItemTitle?.setTextColor(color)
    }
}
