/*
 * Lays out a horizontal row with a name label, an optional tag badge and a button, all configured
 * from XML attributes read once in init. The attributes are read and recycled before the layout is
 * inflated into this LinearLayout. Each child is then looked up and filled in. No child references
 * are kept, so the row offers no way to change these values after construction.
 */
package com.volcengine.ckone.home.business.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.volcengine.ckone.home.R

class CKOneHomeItemViewType2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        var name = ""
        var itemTag: Drawable? = null
        var buttonText = ""
        var buttonBg: Drawable? = null
        var textColor = 0
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CKOneHomeItemViewType2)

        try {
            name = attributes.getString(R.styleable.CKOneHomeItemViewType2_item_name) ?: ""
            itemTag = attributes.getDrawable(R.styleable.CKOneHomeItemViewType2_item_tag)
            buttonText = attributes.getString(R.styleable.CKOneHomeItemViewType2_button_text) ?: ""
            buttonBg = attributes.getDrawable(R.styleable.CKOneHomeItemViewType2_button_bg)
            // When button_text_color is absent this returns -1, which as an ARGB colour int is
            // opaque white (0xFFFFFFFF).
            textColor = attributes.getColor(
                R.styleable.CKOneHomeItemViewType2_button_text_color,
                -1
            )
        } finally {
            attributes.recycle()
        }

        // view_inner
        orientation = HORIZONTAL
        inflate(context, R.layout.ckone_home_item_view_type2, this)
        val itemName = findViewById<TextView>(R.id.home_item_name)
        itemName.text = name

        // tag
        val tag = findViewById<View>(R.id.home_item_tag)
        // Without an item_tag drawable the badge is set to GONE, so it takes up no space in the
        // row.
        if (null == itemTag) {
            tag.visibility = GONE
        } else {
            tag.visibility = VISIBLE
            tag.background = itemTag
        }

        // button
        val button = findViewById<TextView>(R.id.home_item_button)
        // The button keeps the layout's own background unless button_bg is supplied.
        if (null != buttonBg) {
            button.background = buttonBg
        }
        button.text = buttonText
        // The colour is applied every time, so an unset attribute still makes the text white
        // through the -1 default.
        button.setTextColor(textColor)
    }
}
